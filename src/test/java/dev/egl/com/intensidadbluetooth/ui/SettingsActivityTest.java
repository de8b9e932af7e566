/*
 * Tests SettingsActivity and its SettingsFragment under Robolectric through the preference screen.
 * It covers the search-time slider dialog, the dark-mode choice and its restart warning, switches,
 * ad removal and purchase restore, the GDPR entry, outside links and cleanup on leaving. open
 * builds the activity, idles and finds the fragment in the settings container. click performs a
 * preference click and idles so any dialog is showing before the checks.
 */
package dev.egl.com.intensidadbluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.dialog;
import static support.Screens.dialogTexts;
import static support.Screens.tap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.google.android.material.slider.Slider;

import dev.egl.com.intensidadbluetooth.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SharedPreferences preferences;
    private SettingsActivity activity;
    private SettingsActivity.SettingsFragment fragment;

    @Before
    public void setUp() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Fragment transactions commit through the main looper, so the lookup needs the idle
        // first.
        Screens.idle();
        fragment = (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private void click(String key) {
        fragment.findPreference(key).performClick();
        Screens.idle();
    }

    /**
     * Sends down, move and up at one x, with a draw onto a bitmap of the slider's width before
     * release. An x at the right end picks the maximum, near the left the minimum.
     */
    private void drag(Slider slider, float x) {
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        slider.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                slider.getWidth(), 100, android.graphics.Bitmap.Config.ARGB_8888)));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void searchTimeSliderSavesOrCancels() {
        open();
        click("opcionTiempoBusqueda");
        Slider slider = dialog().findViewById(R.id.slider);
        // The default is 5 s and the label above the slider follows the value. Dragging to the
        // right edge gives 30 s, and positive stores "30" as a string.
        assertEquals(5f, slider.getValue(), 0f);
        assertTrue(dialogTexts().startsWith("5 segundos"));
        drag(slider, slider.getWidth() - 1);
        assertTrue(dialogTexts(), dialogTexts().startsWith("30 segundos"));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("30", preferences.getString("opcionTiempoBusqueda", "5"));

        // A second drag to the left followed by negative leaves "30" stored.
        click("opcionTiempoBusqueda");
        drag(dialog().findViewById(R.id.slider), 1);
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("30", preferences.getString("opcionTiempoBusqueda", "5"));
    }

    private void chooseDarkMode(String value) {
        click("opcionModoOscuro");
        // Mirrors a user pick in a list preference: the change listener runs first and the value
        // is set only if it returns true.
        if (fragment.opcionModoOscuro.callChangeListener(value)) fragment.opcionModoOscuro.setValue(value);
        Screens.idle();
    }

    @Test
    public void darkModeAsksThenRestartsInThatMode() {
        open();
        // Choosing 2 is saved at once and a warning appears. Positive starts MainActivity and
        // finishes this screen. Creating MainActivity from that intent applies night mode yes.
        chooseDarkMode("2");
        assertEquals("2", preferences.getString("opcionModoOscuro", ""));
        assertTrue(dialogTexts().contains(activity.getString(R.string.aviso_modo_oscuro)));
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Robolectric.buildActivity(MainActivity.class, main).create();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void darkModeCancelRestoresTheOldValueAndDontAskAgainSticks() {
        open();
        chooseDarkMode("1");
        // Neutral cancels: both the stored value and the list go back to 3.
        tap(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("3", preferences.getString("opcionModoOscuro", ""));
        assertEquals("3", fragment.opcionModoOscuro.getValue());

        chooseDarkMode("1");
        // Negative stores noAlertaModoOscuro and still applies the change by finishing.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(preferences.getBoolean("noAlertaModoOscuro", false));
        assertTrue(activity.isFinishing());

        open();
        // Once that flag is set, a later choice shows no warning and the screen finishes straight
        // away.
        chooseDarkMode("2");
        assertFalse(dialogTexts().contains(activity.getString(R.string.aviso_modo_oscuro)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchesAreStored() {
        open();
        // Each click toggles the stored boolean: opcionSwipe from its default true to false, and
        // opcionInvertirSonido from false to true.
        click("opcionSwipe");
        click("opcionInvertirSonido");
        assertFalse(preferences.getBoolean("opcionSwipe", true));
        assertTrue(preferences.getBoolean("opcionInvertirSonido", false));
    }

    @Test
    public void removeAdsPurchaseIsCancelledByTheStandIn() {
        open();
        // The purchase flow ends without a purchase, so anuncios stays false and the banner keeps
        // its ad.
        click("opcionRemoverAnuncios");
        assertFalse(preferences.getBoolean("anuncios", false));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_banner_container)).getChildCount());
    }

    @Test
    public void restorePurchaseCoversEachStoreAnswer() throws Exception {
        open();
        // With no purchases found, restore shows the not-found dialog.
        click("opcionRestaurarCompra");
        assertTrue(dialogTexts().contains(activity.getString(R.string.titulo_compra_no_encontrada)));
        tap(DialogInterface.BUTTON_POSITIVE);

        // A purchase whose JSON lists remove_ads sets anuncios. Restoring again while already
        // premium only toasts the recovered message.
        SettingsActivity.controladorAnunciosBilling.compras =
                Collections.singletonList(new Purchase("{\"productIds\":[\"remove_ads\"]}", ""));
        click("opcionRestaurarCompra");
        assertTrue(preferences.getBoolean("anuncios", false));
        click("opcionRestaurarCompra");
        assertEquals(activity.getString(R.string.resumen_premium_recuperado), ShadowToast.getTextOfLatestToast());

        preferences.edit().putBoolean("anuncios", false).commit();
        // With the billing connection ended, restore reports that the store is unavailable.
        SettingsActivity.controladorAnunciosBilling.clienteFacturacion.cliente.endConnection();
        click("opcionRestaurarCompra");
        assertTrue(dialogTexts().contains(activity.getString(R.string.titulo_no_tienda)));
    }

    @Test
    public void gdprOptionOnlyWhereItApplies() {
        open();
        // The entry shows only when IABTCF_gdprApplies is 1. That key is read when the screen
        // opens, so the screen is reopened after storing it.
        assertFalse(fragment.opcionGDPR.isVisible());
        preferences.edit().putInt("IABTCF_gdprApplies", 1).commit();
        open();
        assertTrue(fragment.opcionGDPR.isVisible());
        click("opcionGDPR");
    }

    @Test
    public void linksRatingSharingAndResources() {
        open();
        // Rating opens a store details page. Sharing wraps a send intent in EXTRA_INTENT whose
        // text starts with the store link.
        click("opcionCalificar");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("details?id="));
        click("opcionCompartir");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details"));
        // Resources shows a dialog of credits. Other apps and website each start a view intent
        // with their own data.
        click("opcionRecursos");
        assertTrue(dialogTexts().contains("Lottie"));
        tap(DialogInterface.BUTTON_POSITIVE);
        click("opcionOtrasApps");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/store/apps/dev"));
        click("opcionSitioWeb");
        assertEquals("https://developer.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void leavingReleasesTheHelpersAndPremiumHasNoBanner() {
        open();
        // Home finishes the screen. Billing is no longer ready and the consent helper drops its
        // activity reference.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertFalse(SettingsActivity.controladorAnunciosBilling.clienteFacturacion.estaListo());
        assertNull(activity.ayudantePeticionesConsentimiento.actividad);

        // With anuncios true, a reopened screen leaves the banner container empty.
        preferences.edit().putBoolean("anuncios", true).commit();
        open();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_banner_container)).getChildCount());
    }
}
