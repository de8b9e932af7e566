/*
 * Creates a banner AdView, places it as the only child of the given container and then requests an
 * ad for it.
 */
package banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/* Banner de anuncios dentro de su contenedor */
public final class AdBannerView {
    //Bloque de anuncios de banner (el de prueba de AdMob)
    public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    public final Activity activity;
    public final FrameLayout container;
    public final int kind;
    public AdView adView;

    public AdBannerView(Activity activity, FrameLayout container) {
        this(activity, container, 0);
    }

    public AdBannerView(Activity activity, FrameLayout container, int kind) {
        this.activity = activity;
        this.container = container;
        this.kind = kind;
    }

    //Pide un anuncio y pone el banner en el contenedor
    public void cargar() {
        // Each call builds a new AdView, and removeAllViews drops any earlier banner, so repeated
        // calls never stack banners.
        adView = new AdView(activity);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        container.removeAllViews();
        container.addView(adView);
        // The request is sent after the view is attached, so a loaded ad appears in place.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
