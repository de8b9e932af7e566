/*
 * Returning false from onPreDraw holds the splash screen's first frame for as long as
 * AppOpenAdManager.adCompleted is false. Once the ad is done, the listener removes itself and lets
 * drawing go on. It also starts MainActivity and closes the task behind it with finishAffinity.
 * The navegando flag shared with SplashActivity makes sure the start happens once.
 */
package splash;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import dev.egl.com.intensidadbluetooth.ads.AppOpenAdManager;
import dev.egl.com.intensidadbluetooth.ui.MainActivity;
import dev.egl.com.intensidadbluetooth.ui.SplashActivity;

/* Android 12+: la pantalla de carga retiene su primer cuadro hasta que acaba el anuncio de
   apertura; entonces abre MainActivity una sola vez */
public final class SplashPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final SplashActivity activity;
    public final View content;

    public SplashPreDrawListener(SplashActivity activity, View content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public boolean onPreDraw() {
        if (!AppOpenAdManager.adCompleted) {
            return false;
        }
        // Removing the listener first stops every later frame from running this check and possibly
        // starting MainActivity a second time.
        content.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!activity.navegando) {
            activity.navegando = true;
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finishAffinity();
        }
        return true;
    }
}
