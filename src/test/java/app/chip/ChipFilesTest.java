/*
 * Runs Robolectric tests for ChipAccessibilityHelper, ChipOutlineProvider and ChipCallback. setUp
 * builds a Chip in the app theme with a visible close icon, then measures, lays out and draws it
 * at 400 by 96 so its drawable has real bounds for hit tests. The helper gets the chip both as
 * host and as chip. The tests pin which virtual views exist, where touches land and what the
 * accessibility nodes say. They also check how font callbacks treat a TextState or a chip.
 */
package app.chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import dev.egl.com.intensidadbluetooth.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import textlayout.TextState;

@RunWith(RobolectricTestRunner.class)
public class ChipFilesTest {
    private Chip chip;
    private ChipAccessibilityHelper helper;
    /**
     * A one-element array lets the lambdas count clicks, which a captured local int could not do.
     */
    private final int[] closeClicks = new int[1];

    @Before
    public void setUp() {
        chip = new Chip(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_IntensidadBluetooth));
        chip.setText("Auriculares");
        chip.setCloseIconVisible(true);
        chip.setLayoutParams(new ViewGroup.LayoutParams(400, 96));
        chip.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        chip.layout(0, 0, 400, 96);
        chip.draw(new Canvas(Bitmap.createBitmap(400, 96, Bitmap.Config.ARGB_8888)));
        helper = new ChipAccessibilityHelper(chip, chip);
    }

    private RectF closeIconBounds() {
        RectF bounds = new RectF();
        ((ChipDrawable) chip.getChipDrawable()).getCloseIconTouchBounds(bounds);
        return bounds;
    }

    @Test
    public void closeIconIsAVirtualViewOnlyWithAListener() {
        List<Integer> ids = new ArrayList<>();
        // View 0 covers the chip and is always listed, while 1, the close icon, appears only once
        // a close listener is set.
        helper.getVisibleVirtualViews(ids);
        assertEquals(Arrays.asList(0), ids);
        RectF bounds = closeIconBounds();
        // Without a listener, a touch on the close icon counts as the chip itself.
        assertEquals(0, helper.getVirtualViewAt(bounds.centerX(), bounds.centerY()));

        chip.setOnCloseIconClickListener(v -> closeClicks[0]++);
        ids.clear();
        helper.getVisibleVirtualViews(ids);
        assertEquals(Arrays.asList(0, 1), ids);

        assertEquals(1, helper.getVirtualViewAt(bounds.centerX(), bounds.centerY()));
        // A point near the corner, away from the icon, maps to 0.
        assertEquals(0, helper.getVirtualViewAt(1, 1));

        // Removing the icon drops view 1 even though the listener is still set.
        chip.setCloseIcon(null);
        ids.clear();
        helper.getVisibleVirtualViews(ids);
        assertEquals(Arrays.asList(0), ids);
    }

    @Test
    public void clickOnTheCloseIconReachesItsListener() {
        // Before any listener exists, the action on view 1 is refused.
        assertFalse(helper.onPerformActionForVirtualView(1, 16, null));
        chip.setOnCloseIconClickListener(v -> closeClicks[0]++);
        assertTrue(helper.onPerformActionForVirtualView(1, 16, null));
        assertEquals(1, closeClicks[0]);
        // Other actions and other view ids are refused, and the counter stays at 1.
        assertFalse(helper.onPerformActionForVirtualView(1, 32, null));
        assertFalse(helper.onPerformActionForVirtualView(2, 16, null));
        assertEquals(1, closeClicks[0]);
    }

    @Test
    public void nodesDescribeTheChipAndItsCloseIcon() {
        AccessibilityNodeInfoCompat host = AccessibilityNodeInfoCompat.obtain();
        helper.onPopulateNodeForHost(host);
        assertEquals("Auriculares", host.getText().toString());
        // The host node copies the chip's text and its checkable flag.
        assertEquals(chip.isCheckable(), host.isCheckable());

        AccessibilityNodeInfoCompat close = AccessibilityNodeInfoCompat.obtain();
        helper.onPopulateNodeForVirtualView(1, close);
        // The close node's description is the Material close-icon string filled with the chip text
        // and trimmed.
        assertEquals(chip.getContext().getString(R.string.mtrl_chip_close_icon_content_description,
                "Auriculares").trim(), close.getContentDescription().toString());
        assertTrue(close.getActionList().contains(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK));
        android.graphics.Rect bounds = new android.graphics.Rect();
        close.getBoundsInParent(bounds);
        // Without a listener the close node has empty bounds, and setting one gives it the icon's
        // area.
        assertTrue(bounds.isEmpty());

        chip.setOnCloseIconClickListener(v -> closeClicks[0]++);
        close = AccessibilityNodeInfoCompat.obtain();
        helper.onPopulateNodeForVirtualView(1, close);
        close.getBoundsInParent(bounds);
        assertFalse(bounds.isEmpty());
    }

    @Test
    public void keyboardFocusOnTheCloseIconReachesItsDrawableState() {
        helper.onVirtualViewKeyboardFocusChanged(1, true);
        int[] state = ((ChipDrawable) chip.getChipDrawable()).getCloseIconState();
        // Keyboard focus on view 1 puts state_focused into the close icon's drawable state.
        assertTrue(Arrays.stream(state).anyMatch(s -> s == android.R.attr.state_focused));
    }

    @Test
    public void outlineComesFromTheChipDrawable() {
        Outline outline = new Outline();
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        // The outline comes from the chip drawable, so a chip that has been laid out gives a
        // non-empty outline.
        assertFalse(outline.isEmpty());
    }

    @Test
    public void fontCallbackMarksTextStateDirtyAndKeepsChipText() {
        TextState state = new TextState();
        boolean[] told = new boolean[1];
        state.listenerRef = new WeakReference<>(() -> told[0] = true);
        // Kind 1 wraps a TextState: a retrieved font leaves it clean, while a failed retrieval
        // marks it dirty and calls its listener.
        ChipCallback callback = new ChipCallback(1, state);
        callback.onFontRetrieved(Typeface.DEFAULT, true);
        assertFalse(state.dirty);
        callback.onFontRetrievalFailed(1);
        assertTrue(state.dirty && told[0]);

        // Text appended after setUp must survive kind 0's onFontRetrieved, which acts on the chip
        // itself.
        chip.append(" 2");
        new ChipCallback(0, chip).onFontRetrieved(Typeface.MONOSPACE, false);
        assertEquals("Auriculares 2", chip.getText().toString());
    }
}
