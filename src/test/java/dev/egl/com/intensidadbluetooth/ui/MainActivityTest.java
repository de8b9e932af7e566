/*
 * Covers MainActivity under Robolectric: prompts at start, the timed scan with its countdown, the
 * sorted device list, renaming and the meter, the menu, rating prompt, banner and cache trimming.
 * setUp turns the radio and location on. Most tests grant the four permissions, start the
 * activity, then advance virtual time with seconds so the scan timer fires. Radio.found injects a
 * discovery result with an RSSI. Preferences go through the application's default
 * SharedPreferences, the same store the activity reads, so writes here configure it.
 */
package dev.egl.com.intensidadbluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.dialog;
import static support.Screens.dialogTexts;
import static support.Screens.tap;
import static support.Screens.texts;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import app.bluetooth.DeviceViewHolder;

import dev.egl.com.intensidadbluetooth.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import support.Radio;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity is expected to request exactly these four, and several tests assert a request
     * of length 4.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Radio.on(true);
        location(true);
    }

    private static void location(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(on);
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * Idling after setup runs posted work such as the first scan and any start dialog before the
     * test looks at the screen.
     */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        support.Screens.idle();
        return main;
    }

    private static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /**
     * Reports devices at -90 and -50 dBm, then waits six seconds, past the default five-second
     * scan, so the list is final.
     */
    private static MainActivity scanTwoDevices() {
        grant();
        MainActivity main = start();
        Radio.found(Radio.device("00:00:00:00:00:01", "Lejano", 0x0100, BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.BOND_NONE), -90);
        Radio.found(Radio.device("00:00:00:00:00:02", "Cercano", 0x0200, BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.BOND_BONDING), -50);
        seconds(6);
        return main;
    }

    /**
     * A RecyclerView only has holders for laid-out children, so measure and layout are needed or
     * the lookup returns null.
     */
    private static DeviceViewHolder row(MainActivity main, int position) {
        main.deviceList.measure(0, 0);
        main.deviceList.layout(0, 0, 1000, 2000);
        return (DeviceViewHolder) main.deviceList.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void scanCountsDownAndListsTheStrongestFirst() {
        grant();
        preferences.edit().putString("00:00:00:00:00:01", "Escritorio").commit();
        MainActivity main = start();
        // The automatic first scan is left to run out, so pressing the button starts a fresh
        // five-second countdown.
        seconds(6);
        main.scanButton.performClick();
        assertEquals("Escaneando (5 s)", main.scanText.getText().toString());
        // While scanning, both the button and pull-to-refresh are disabled, so a second scan
        // cannot start.
        assertFalse(main.scanButton.isEnabled() || main.swipeRefresh.isEnabled());
        // At 1.5 s the label reads 4 s and one second later 3 s, so it counts down in whole
        // seconds once per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Escaneando (4 s)", main.scanText.getText().toString());
        seconds(1);
        assertEquals("Escaneando (3 s)", main.scanText.getText().toString());
        Radio.found(Radio.device("00:00:00:00:00:01", "Lejano", 0x0100, BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.BOND_NONE), -90);
        Radio.found(Radio.device("00:00:00:00:00:02", "Cercano", 0x0200, BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.BOND_BONDING), -50);
        // Three more seconds end the scan: the count shows both devices and the controls are
        // enabled again.
        seconds(3);

        assertEquals("Encontrados (2)", main.devicesText.getText().toString());
        assertTrue(main.scanButton.isEnabled() && main.swipeRefresh.isEnabled());
        DeviceViewHolder first = row(main, 0), second = row(main, 1);
        // The stronger device is row 0. -50 dBm shows as 100% and "Excelente". The distance is
        // taken from the view, since its figure isn't fixed here.
        assertEquals("Cercano | 00:00:00:00:00:02 | Clásico | Vinculando |  -  | No conectado | -50 | dBm (100%) | Excelente | "
                + first.distanceView.getText() + " | Renombrar | ", texts(first.itemView));
        // The name saved under the MAC replaces the advertised "Lejano", and -90 dBm shows as 22%.
        assertEquals("Escritorio", second.nameView.getText().toString());
        assertEquals("dBm (22%)", second.dbmView.getText().toString());
        // The RSSI colour differs with strength, and the icon background gets a colour filter.
        assertFalse(first.rssiView.getCurrentTextColor() == second.rssiView.getCurrentTextColor());
        assertNotNull(first.iconView.getBackground().getColorFilter());
    }

    @Test
    public void noDeviceShowsTheEmptyAnimationAndMessage() {
        grant();
        MainActivity main = start();
        seconds(6);
        // A finished scan with no results shows the empty animation and a toast.
        assertEquals("Encontrados (0)", main.devicesText.getText().toString());
        assertEquals(View.VISIBLE, main.scanAnimation.getVisibility());
        assertEquals(main.getString(R.string.dispositivos_no_encontrados), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchTimeSetsTheScanLength() {
        // The scan length is stored as a string of seconds, so "10" starts the countdown at 10 s.
        preferences.edit().putString("opcionTiempoBusqueda", "10").commit();
        grant();
        MainActivity main = start();
        main.startScan();
        assertEquals("Escaneando (10 s)", main.scanText.getText().toString());
    }

    @Test
    public void swipeRescansUnlessTurnedOff() {
        MainActivity main = scanTwoDevices();
        main.swipeRefresh.setRefreshing(true);
        // onRefresh must clear the spinner at once and start a new five-second scan.
        new app.bluetooth.MainActivityCallback(main).onRefresh();
        assertFalse(main.swipeRefresh.isRefreshing());
        assertEquals("Escaneando (5 s)", main.scanText.getText().toString());

        // The preference is changed mid-scan yet swipe ends up disabled, so it is read again when
        // the scan finishes.
        preferences.edit().putBoolean("opcionSwipe", false).commit();
        seconds(6);
        assertFalse(main.swipeRefresh.isEnabled());
    }

    @Test
    public void firstStartAsksForThePermissions() {
        // With nothing granted, the first start requests all four permissions. Denying all of them
        // (-1 is PERMISSION_DENIED) leaves the empty animation and shows the limits dialog.
        MainActivity main = start();
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        main.onRequestPermissionsResult(1, PERMISSIONS, new int[] {-1, -1, -1, -1});
        assertEquals(View.VISIBLE, main.scanAnimation.getVisibility());
        assertTrue(dialogTexts().contains(main.getString(R.string.limitaciones_permisos)));
    }

    @Test
    public void deniedBeforeExplainsAndAsksAgainOrShowsTheLimits() {
        // When the system asks for a rationale for BLUETOOTH_SCAN, an explanation comes first, and
        // its positive button requests the permissions.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, true);
        MainActivity main = start();
        assertTrue(dialogTexts().contains(main.getString(R.string.aviso_solicitar_permisos_12)));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        // Declining with "don't show again" checked stores mostrarAlertaExplicacionPermisos false
        // and shows the limits dialog instead.
        main.checkPermissions();
        ((CheckBox) dialog().findViewById(R.id.chkNoMostrar)).setChecked(true);
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(preferences.getBoolean("mostrarAlertaExplicacionPermisos", true));
        assertTrue(dialogTexts().contains(main.getString(R.string.limitaciones_permisos)));
    }

    @Test
    public void bluetoothOffPromptsAndAScanFollowsTheSystemAnswer() {
        // With Bluetooth off, a prompt offers to enable it. Its positive button launches
        // ACTION_REQUEST_ENABLE for a result.
        Radio.on(false);
        grant();
        MainActivity main = start();
        assertTrue(dialogTexts().contains(main.getString(R.string.encender_bluetooth)));
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The radio is turned on before RESULT_OK is delivered, and the result alone starts a scan
        // without further idling.
        Radio.on(true);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Escaneando (5 s)", main.scanText.getText().toString());
    }

    @Test
    public void locationOffWarnsAndOpensItsSettings() {
        // With location off, a dialog mentioning location appears, and its positive button opens
        // the location settings.
        location(false);
        grant();
        MainActivity main = start();
        assertTrue(dialogTexts().contains("ubicación"));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void renameRelabelsTheRowOrWarnsWhenEmpty() {
        MainActivity main = scanTwoDevices();
        DeviceViewHolder first = row(main, 0);
        // The rename button opens a dialog with a name field, and a confirmed name relabels the
        // row at once.
        first.renameButton.performClick();
        ((EditText) dialog().findViewById(R.id.edtNombre)).setText("Mi teléfono");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mi teléfono", first.nameView.getText().toString());

        // Tapping the distance label also opens the rename dialog. Confirming an empty name shows
        // a warning.
        first.distanceView.performClick();
        ((EditText) dialog().findViewById(R.id.edtNombre)).setText("");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogTexts().contains(main.getString(R.string.nombre_vacio)));
        // Dismissing the warning keeps the earlier name stored under the device's MAC.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mi teléfono", preferences.getString("00:00:00:00:00:02", ""));

        // A rescan of the same MAC shows the saved name instead of the advertised "Cercano".
        main.startScan();
        Radio.found(Radio.device("00:00:00:00:00:02", "Cercano", 0x0200, BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.BOND_BONDING), -50);
        seconds(6);
        assertEquals("Mi teléfono", row(main, 0).nameView.getText().toString());
    }

    @Test
    public void tappingARowOpensItsMeter() {
        MainActivity main = scanTwoDevices();
        // Row 1 is the weaker -90 dBm device. Its extras carry the MAC, the RSSI as text, the
        // class as an int (0x0100 is 256) and the pairing state as text.
        row(main, 1).itemView.performClick();
        Intent meter = shadowOf(main).getNextStartedActivity();
        assertEquals(MedidorEspecifico.class.getName(), meter.getComponent().getClassName());
        assertEquals("00:00:00:00:00:01", meter.getStringExtra("direccionMac"));
        assertEquals("-90", meter.getStringExtra("rssi"));
        assertEquals(256, meter.getIntExtra("clase", 0));
        assertEquals("No vinculado", meter.getStringExtra("vinculado"));
    }

    @Test
    public void helpAndTheRatingPromptOnEveryFifthStart() {
        grant();
        // With the counter at 3, this start shows no dialog. The next start shows the rating
        // prompt and resets the counter to 0, so the prompt comes on the start where the stored
        // count was 4.
        preferences.edit().putInt("contadorCalificar", 3).commit();
        MainActivity main = start();
        assertNull(dialog());
        main.helpButton.performClick();
        assertTrue(dialogTexts().contains(main.getString(R.string.mensaje_ayuda)));
        tap(DialogInterface.BUTTON_POSITIVE);

        main = start();
        assertEquals(0, preferences.getInt("contadorCalificar", -1));
        assertTrue(dialogTexts().contains(main.getString(R.string.resumen_calificar)));
        tap(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens a store page whose data contains "details?id=".
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("details?id="));

        // noGracias suppresses the prompt even when the counter would trigger it.
        preferences.edit().putInt("contadorCalificar", 4).putBoolean("noGracias", true).commit();
        start();
        assertNull(dialog());
    }

    @Test
    public void menuOpensBluetoothSettingsInformationAndConfiguration() {
        grant();
        MainActivity main = start();
        // Bluetooth settings and the information screen are plain starts. Configuration is started
        // for a result so the activity can react on return.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_preferencias_bluetooth));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_informacion_bluetooth));
        assertEquals(InformacionBluetooth.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_configuracion));
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // After the scan ends, even a canceled result from settings makes the activity re-read
        // opcionSwipe and disable swipe.
        seconds(6);
        preferences.edit().putBoolean("opcionSwipe", false).commit();
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(main.swipeRefresh.isEnabled());
    }

    @Test
    public void bannerOnlyWithoutPremium() {
        grant();
        // Without the anuncios flag the banner container holds one ad view; with it, the container
        // is empty.
        assertEquals(1, start().adContainer.getChildCount());
        preferences.edit().putBoolean("anuncios", true).commit();
        assertEquals(0, ((android.view.ViewGroup) start().findViewById(R.id.ad_banner_container)).getChildCount());
    }

    @Test
    public void stopEmptiesACacheOverFiveMegabytes() throws Exception {
        grant();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // An empty file survives the first stop because the cache is small. After 6 MiB is
        // written, stopping a second activity clears the cache, the small file included.
        File cache = controller.get().getCacheDir(), small = new File(cache, "pequeño");
        new FileOutputStream(small).close();
        controller.pause().stop();
        assertTrue(small.exists());
        try (FileOutputStream big = new FileOutputStream(new File(cache, "grande"))) {
            big.write(new byte[6 * 1024 * 1024]);
        }
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        assertFalse(small.exists());
    }
}
