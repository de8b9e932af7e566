/*
 * Application class that loads one app-open ad at startup and shows it in the last started
 * activity. The static adCompleted tells the loading screen when it may go on. adCompleted starts
 * from the "anuncios" preference, and when that is true nothing is loaded. Otherwise it turns true
 * once the ad is dismissed, fails to show or fails to load, so every outcome releases the wait.
 */
package dev.egl.com.intensidadbluetooth.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

/* La aplicación: al iniciar carga el anuncio de apertura, que la pantalla de carga espera
   (adCompleted). Sin anuncios (premium) no espera nada */
public class AppOpenAdManager extends Application implements Application.ActivityLifecycleCallbacks {
    //Bloque de anuncios de apertura (el de prueba de AdMob)
    public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";
    public static boolean adCompleted = false;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        adCompleted = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("anuncios", false);
        if (adCompleted) return;
        // The callbacks are registered before the load starts, so currentActivity is already
        // tracked when onAdLoaded calls show.
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this);
        AppOpenAd.load(this, AD_UNIT_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        adCompleted = true;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        adCompleted = true;
                    }
                });
                ad.show(currentActivity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adCompleted = true;
            }
        });
    }

    //La actividad visible, donde se muestra el anuncio
    @Override
    public void onActivityStarted(Activity activity) {
        // Only starts are tracked; the other lifecycle methods are empty but the interface
        // requires them. currentActivity therefore keeps the last started activity even after it
        // stops.
        currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
