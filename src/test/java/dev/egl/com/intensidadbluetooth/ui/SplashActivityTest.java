/*
 * Checks that the splash screen waits for the app-open ad, then starts MainActivity exactly once
 * and finishes itself. There are two ways it can wait: holding its first frame, or polling with a
 * countDownTimer. Both tests run one shared helper. The first test runs at Robolectric's
 * configured SDK and expects no timer. The second forces SDK 30 and expects a timer.
 */
package dev.egl.com.intensidadbluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import dev.egl.com.intensidadbluetooth.ads.AppOpenAdManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * AppOpenAdManager.adCompleted is static, so the helper sets it itself. It is false before
     * setup, so the splash has to wait, and true afterwards, so the next frames let the splash go
     * on.
     */
    private static void assertOpensMainOnceAfterTheAd(ActivityController<SplashActivity> controller) {
        SplashActivity splash = controller.get();
        // Drains work already posted to the main looper, so that work runs before adCompleted is
        // set to false rather than after it.
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAdManager.adCompleted = false;
        controller.setup();
        // 400 ms of virtual time with the ad unfinished must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Ends the ad, then runs two pre-draw passes and one second of looper time, so both the
        // first-frame path and a timer tick get a chance to see the flag.
        AppOpenAdManager.adCompleted = true;
        // the next frames
        splash.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw();
        splash.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A second read that comes back empty shows MainActivity was started once, not once per
        // pre-draw or tick.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.navegando && splash.isFinishing());
    }

    @Test
    public void android12HoldsTheFirstFrameUntilTheAdEnds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        assertOpensMainOnceAfterTheAd(controller);
        // At this SDK the splash never creates a timer.
        assertNull(controller.get().countDownTimer);
    }

    @Test
    public void olderAndroidPollsWithTheCountdownTimer() {
        // SDK_INT is a static field, so it is saved here and restored in finally; without that,
        // later tests in the same JVM could still see 30.
        int sdk = Build.VERSION.SDK_INT;
        // 30 is Android 11, a level below the one that takes the first-frame path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
            assertOpensMainOnceAfterTheAd(controller);
            assertFalse(controller.get().countDownTimer == null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
