/*
 * Tests MedidorEspecifico, the meter for one device, under Robolectric. setUp turns the radio and
 * location on, grants the permissions and builds one bonded device with the fixed MAC. open passes
 * the extras a list row would send. The screen shows them at once, then runs repeating scan
 * cycles: when the device is heard, RSSI, label, circle and beep rate update; when it is not,
 * values reset to unknown and a connection-lost panel appears. wait advances the main looper.
 */
package dev.egl.com.intensidadbluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.dialogTexts;
import static support.Screens.texts;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.preference.PreferenceManager;

import cache.CacheCleaner;

import dev.egl.com.intensidadbluetooth.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import support.Radio;

@RunWith(RobolectricTestRunner.class)
public class MedidorEspecificoTest {
    private static final String MAC = "00:00:00:00:00:07";
    private SharedPreferences preferences;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Radio.on(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // One BluetoothDevice object is reused in every Radio.found call, so later cycles hear the
        // same device again.
        device = Radio.device(MAC, "Bocina", 0x0414, BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.BOND_BONDED);
    }

    /** The meter as a row of the main list opens it. */
    private static MedidorEspecifico open(String connected) {
        // The connection text is a parameter because it sets the cycle's search timeout.
        Intent row = new Intent(RuntimeEnvironment.getApplication(), MedidorEspecifico.class)
                .putExtra("porcentaje", 55).putExtra("nombre", "Bocina").putExtra("rssi", "-75")
                .putExtra("intensidadSignal", 2).putExtra("distanciaAproximada", "≈ 6.3 m")
                .putExtra("direccionMac", MAC).putExtra("clase", 1024).putExtra("tipo", "Clásico")
                .putExtra("vinculado", "Vinculado").putExtra("conectado", connected);
        return Robolectric.buildActivity(MedidorEspecifico.class, row).setup().get();
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsTheDeviceFromItsRow() {
        MedidorEspecifico meter = open("No conectado");
        // The joined text is cut at the title so only the device fields are compared.
        // intensidadSignal 2 shows as "Regular", and class 1024 shows as "Audio y video".
        assertEquals("Bocina | -75 | Regular | ≈ 6.3 m | " + MAC + " | Audio y video | Clásico | Sí | No | ",
                texts(meter.findViewById(R.id.txtNombre).getRootView()).split("Intensidad Bluetooth \\| ")[0]);
        // Paired and connected must be drawn in different colours.
        assertFalse(meter.pairedView.getCurrentTextColor() == meter.connectedView.getCurrentTextColor());
        assertEquals(55f, meter.circleProgress.currentValue, 0f);
        // An unconnected device gets a 5000 ms timeout, a connected one 3000 ms.
        assertEquals(5000, meter.searchTimeout);
        assertEquals(3000, open("Conectado").searchTimeout);
    }

    @Test
    public void eachCycleUpdatesTheDeviceOrResetsWhenItIsGone() {
        // With sound on, the first 5 s cycle hears -50 dBm, giving "Excelente", 100% and a 300 ms
        // beep interval. The next 700 ms exceed that interval, so a beep has played.
        preferences.edit().putString("opcionTiempoBusqueda", "2").putBoolean("sonidoMedidor", true).commit();
        MedidorEspecifico meter = open("No conectado");
        Radio.found(device, -50);
        wait(5000);
        assertEquals("-50 | Excelente", meter.rssiView.getText() + " | " + meter.signalView.getText());
        assertEquals(100f, meter.circleProgress.currentValue, 0f);
        assertEquals(300, meter.beepInterval);
        wait(700);
        assertTrue(shadowOf(meter.soundPool).wasResourcePlayed(R.raw.beep));

        // found isn't repeated, so the next cycle misses the device. Values reset, the circle
        // drops to 0, a long beep plays and the lost panel shows; tapping it opens a wait dialog.
        wait(5000);
        assertEquals("Desconocido | Desconocida", meter.rssiView.getText() + " | " + meter.signalView.getText());
        assertEquals(0f, meter.circleProgress.currentValue, 0f);
        assertTrue(shadowOf(meter.soundPool).wasResourcePlayed(R.raw.beep_long));
        assertEquals(View.VISIBLE, meter.connectionLostLayout.getVisibility());
        meter.connectionLostLayout.performClick();
        assertTrue(dialogTexts().contains(meter.getString(R.string.espere)));

        // Hearing the device again hides the panel and refreshes the fixed fields: paired in
        // green, not connected in red.
        Radio.found(device, -60);
        wait(5000);
        assertEquals(View.GONE, meter.connectionLostLayout.getVisibility());
        assertEquals(MAC + " | Audio y video | Clásico | Sí | No", meter.macView.getText() + " | " + meter.classView.getText()
                + " | " + meter.typeView.getText() + " | " + meter.pairedView.getText() + " | " + meter.connectedView.getText());
        assertEquals(CacheCleaner.resolveColor(meter, R.attr.colorVerde), meter.pairedView.getCurrentTextColor());
        assertEquals(CacheCleaner.resolveColor(meter, R.attr.colorRojo), meter.connectedView.getCurrentTextColor());
    }

    @Test
    public void speakerButtonTogglesTheSoundAndInvertedSoundSlowsStrongSignals() {
        MedidorEspecifico meter = open("No conectado");
        // Each press flips sonidoMedidor in the preferences.
        meter.soundButton.performClick();
        assertTrue(preferences.getBoolean("sonidoMedidor", false));
        meter.soundButton.performClick();
        assertFalse(preferences.getBoolean("sonidoMedidor", true));

        preferences.edit().putBoolean("opcionInvertirSonido", true).commit();
        // The strength is set directly and the interval recomputed. With inverted sound, strength
        // 4 gives 800 ms.
        meter.signalIntensity = 4;
        meter.updateBeepInterval();
        assertEquals(800, meter.beepInterval);
    }

    @Test
    public void menuCopiesOpensSettingsAndGoesBack() {
        MedidorEspecifico meter = open("No conectado");
        // Copy puts name, MAC, class and type on separate labelled lines into the clipboard and
        // shows a "Copiado" toast.
        meter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_copiar));
        ClipboardManager clipboard = meter.getSystemService(ClipboardManager.class);
        assertEquals("Nombre: Bocina\nMAC: " + MAC + "\nClase: Audio y video\nTipo: Clásico",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copiado", ShadowToast.getTextOfLatestToast());
        meter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_preferencias_bluetooth));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(meter).getNextStartedActivity().getAction());

        // Home finishes the activity and must null the timer and sound pool and stop discovery.
        meter.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(meter.isFinishing());
        assertNull(meter.searchTimer);
        assertNull(meter.soundPool);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void bluetoothOffResetsPromptsOnceAndResumesWhenOn() {
        // With Bluetooth off, the values read unknown and the enable prompt shows. After it is
        // answered, 10 s of cycles bring no new dialog.
        Radio.on(false);
        MedidorEspecifico meter = open("No conectado");
        assertEquals("Desconocido", meter.rssiView.getText().toString());
        assertTrue(dialogTexts().contains(meter.getString(R.string.encender_bluetooth)));
        support.Screens.tap(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(meter).getNextStartedActivityForResult().intent.getAction());
        wait(10000);
        assertNull(support.Screens.dialog());

        // Switched on from the system settings: the next cycle scans again
        Radio.on(true);
        // One cycle with the radio on passes before the device is reported. The following cycle
        // then shows its RSSI.
        wait(5000);
        Radio.found(device, -50);
        wait(5000);
        assertEquals("-50", meter.rssiView.getText().toString());

        // Off in the middle of a scan that heard the device: neither this cycle nor the one in
        // which Bluetooth comes back shows it
        Radio.found(device, -50);
        Radio.on(false);
        wait(5000);
        assertEquals("Desconocido", meter.rssiView.getText().toString());
        Radio.on(true);
        wait(5000);
        // The enable prompt doesn't return here either, so it is shown only once per screen.
        assertEquals("Desconocido", meter.rssiView.getText().toString());
        assertNull(support.Screens.dialog());
    }

    @Test
    public void withoutPermissionsItAsks() {
        // With BLUETOOTH_SCAN denied, the meter requests all four permissions. The reply leaves
        // the names null and denies only the last entry, and that alone brings up the limits
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        MedidorEspecifico meter = open("No conectado");
        assertEquals(4, shadowOf(meter).getLastRequestedPermission().requestedPermissions.length);
        meter.onRequestPermissionsResult(1, new String[4], new int[] {0, 0, 0, -1});
        assertTrue(dialogTexts().contains(meter.getString(R.string.limitaciones_permisos)));
    }
}
