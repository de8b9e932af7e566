/*
 * Splash screen start. On Android 12 (S) and later, a SplashPreDrawListener is hooked to the
 * content view's pre-draw pass. On older versions, a ScanCountdownTimer is started instead and
 * kept in countDownTimer so back and destroy can cancel it.
 */
package dev.egl.com.intensidadbluetooth.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.bluetooth.ScanCountdownTimer;
import splash.SplashPreDrawListener;

public class SplashActivity extends AppCompatActivity {

    public CountDownTimer countDownTimer;
    public boolean navegando = false;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        // countDownTimer is null on S and later, hence the check; cancel stops any pending tick or
        // finish callback.
        if (countDownTimer != null)
            countDownTimer.cancel();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            final View content = findViewById(android.R.id.content);
            content.getViewTreeObserver().addOnPreDrawListener(
                    new SplashPreDrawListener(this, content));
        } else {
            countDownTimer = new ScanCountdownTimer(this, 500, 250, 2).start();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Cancelling here also covers exits not made through back, so no timer callback runs after
        // the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}
