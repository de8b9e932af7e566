/*
 * Checks how CircleProgress reads its XML attributes and how it keeps its value between 0 and its
 * maximum. Each view is built under the app's theme wrapped around the application context, so the
 * view sees the theme it would have in a real layout.
 */
package dev.egl.com.intensidadbluetooth.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import dev.egl.com.intensidadbluetooth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressTest {

    private CircleProgress build(AttributeSet attrs) {
        return new CircleProgress(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_IntensidadBluetooth), attrs);
    }

    @Test
    public void readsEachAttributeAtItsIndex() {
        // Every attribute gets a distinct value, so a value read at the wrong styleable index
        // would show up in the wrong field.
        CircleProgress circle = build(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleStrokeWidth, "3px")
                .addAttribute(R.attr.circleValue, "20")
                .addAttribute(R.attr.circleColor1, "#FF0000")
                .addAttribute(R.attr.circleColor2, "#00FF00")
                .addAttribute(R.attr.circleColor3, "#0000FF")
                .addAttribute(R.attr.circleProgressWidth, "7px")
                .addAttribute(R.attr.circleShowValue, "true")
                .addAttribute(R.attr.circleShowUnit, "true")
                .addAttribute(R.attr.circleMaxValue, "100")
                .addAttribute(R.attr.circleTitle, "Señal")
                .addAttribute(R.attr.circleUnit, "%")
                .addAttribute(R.attr.circleSweepAngle, "200")
                .build());
        // Pixel sizes come through unchanged: 3px gives 3f and 7px gives 7f.
        assertEquals(3f, circle.backgroundStrokeWidth, 0f);
        assertEquals(7f, circle.progressWidth, 0f);
        // #FF0000, #00FF00 and #0000FF equal the Color constants RED, GREEN and BLUE, kept in the
        // order circleColor1 to circleColor3.
        assertEquals(Color.RED, circle.gradientColors[0]);
        assertEquals(Color.GREEN, circle.gradientColors[1]);
        assertEquals(Color.BLUE, circle.gradientColors[2]);
        assertTrue(circle.showValue && circle.showUnit);
        // showDial and showTitle were never set, so they keep false defaults.
        assertFalse(circle.showDial || circle.showTitle);
        assertEquals("Señal", circle.title);
        assertEquals("%", circle.unit);
        // The value 20 is within 0 to 100, so it is kept as given.
        assertEquals(20f, circle.currentValue, 0f);
        assertEquals(100f, circle.maxValue, 0f);
        // 2 matches the sweep angle divided by the maximum: 200 / 100.
        assertEquals(2f, circle.valueScale, 0f);
    }

    @Test
    public void valuesAreClampedToTheRange() {
        // With no attributes at all, the maximum falls back to 60.
        CircleProgress circle = build(Robolectric.buildAttributeSet().build());
        assertEquals(60f, circle.maxValue, 0f);
        // 90 is above the maximum of 60, so it is clamped to 60; below, -5 is under zero and is
        // clamped to 0.
        circle.setCurrentValues(90);
        assertEquals(60f, circle.currentValue, 0f);
        circle.setCurrentValues(-5);
        assertEquals(0f, circle.currentValue, 0f);
    }
}
