/*
 * Tests AdManager's banner request and its effect on the app-open ad wait, plus its purchase
 * handling. A plain AppCompatActivity is the host, and the "anuncios" flag in its default
 * SharedPreferences marks the premium version. Billing answers come from the billing classes on
 * the test classpath, which own nothing and end every purchase flow cancelled.
 * AppOpenAdManager.adCompleted is static and shared across tests, so the tests that depend on it
 * set or check it themselves.
 */
package publicidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import banner.AdBannerView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import consentimiento.AyudantePeticionesConsentimiento;

import dev.egl.com.intensidadbluetooth.R;
import dev.egl.com.intensidadbluetooth.ads.AppOpenAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private AppCompatActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // A fresh activity per test; its default preferences are where AdManager records the
        // premium flag.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void bannerIsRequestedAfterConsentAndAppOpenWaitEndsWhenTheAdFails() {
        ((AppOpenAdManager) RuntimeEnvironment.getApplication()).onCreate();
        // Right after the application starts, the wait is still open: no ad has completed yet.
        assertFalse(AppOpenAdManager.adCompleted);
        FrameLayout container = new FrameLayout(activity);
        new AdManager(activity, new AdBannerView(activity, container, 0), null,
                new AyudantePeticionesConsentimiento(activity)).iniciar();
        // The banner is the AdView that AdBannerView put first in the container; a recorded
        // request shows loading ran once consent was handled.
        assertNotNull(((AdView) container.getChildAt(0)).getLastRequest());
        // Once pending work has run, the wait must be over even though no app-open ad was shown.
        Screens.idle();
        assertTrue(AppOpenAdManager.adCompleted);
    }

    @Test
    public void premiumNeedsNoAppOpenAd() {
        preferences.edit().putBoolean("anuncios", true).commit();
        // Reset because the flag is static and an earlier test may have left it true; with
        // "anuncios" true, onCreate must set it without waiting for an ad.
        AppOpenAdManager.adCompleted = false;
        ((AppOpenAdManager) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(AppOpenAdManager.adCompleted);
    }

    @Test
    public void cancelledPurchaseLeavesAdsOn() {
        // Null banner and consent arguments, so only billing is exercised.
        AdManager billing = new AdManager(activity, null, null);
        // Lets the posted connection and purchase query answers arrive.
        Screens.idle();
        assertTrue(billing.clienteFacturacion.estaListo());
        // The billing classes report no owned purchases, so the list starts empty.
        assertTrue(billing.compras.isEmpty());
        // The flow always ends cancelled, so the premium flag must stay false.
        billing.comprarRemoverAnuncios();
        Screens.idle();
        assertFalse(preferences.getBoolean("anuncios", false));
    }

    @Test
    public void paidRemoveAdsPurchaseMakesThePremiumVersion() throws Exception {
        AdManager billing = new AdManager(activity, null, null);
        // A purchase of another product is ignored, and so is remove_ads in state 2, PENDING;
        // neither may set the flag.
        billing.procesarCompra(new Purchase("{\"productIds\":[\"otro\"]}", ""));
        billing.procesarCompra(new Purchase("{\"productIds\":[\"remove_ads\"],\"purchaseState\":2}", ""));
        assertFalse(preferences.getBoolean("anuncios", false));
        // Only remove_ads in the default PURCHASED state and with a token turns the premium
        // version on, and its summary is shown as a toast.
        billing.procesarCompra(new Purchase("{\"productIds\":[\"remove_ads\"],\"purchaseToken\":\"t\"}", ""));
        assertTrue(preferences.getBoolean("anuncios", false));
        assertEquals(activity.getString(R.string.resumen_premium), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentFormRunsThroughTheStandIn() {
        // Passes only if showing the consent form does not throw, using the two-argument banner
        // and no consent helper.
        new AdManager(activity, new AdBannerView(activity, new FrameLayout(activity)), null, null)
                .mostrarFormularioConsentimiento();
    }
}
