/*
 * Drives InformacionBluetooth under Robolectric with the LeAudioRadio shadow. Adapter facts are
 * set first, then the main looper is advanced. The test checks that the screen shows those facts
 * and keeps refreshing while open. When Bluetooth turns off it falls back to unknown values, and
 * after destroy it stops updating. texts joins every visible text with " | ", so the long
 * assertion fixes the order of the rows.
 */
package dev.egl.com.intensidadbluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.texts;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import support.LeAudioRadio;
import support.Radio;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LeAudioRadio.class)
public class InformacionBluetoothTest {

    private static void second() {
        // Idles just past one second so that a once-per-second refresh has surely run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void showsTheAdapterFactsAndRefreshesWhileOpen() {
        Radio.on(true);
        BluetoothAdapter adapter = Radio.adapter();
        adapter.setName("Mi teléfono");
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        shadowOf(adapter).setLeAudioSupported(android.bluetooth.BluetoothStatusCodes.FEATURE_SUPPORTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        ActivityController<InformacionBluetooth> controller = Robolectric.buildActivity(InformacionBluetooth.class).setup();
        InformacionBluetooth info = controller.get();
        second();
        String shown = texts(info.getWindow().getDecorView());
        // Adding, removing or reordering a row in the layout breaks this prefix. Only the part up
        // to the size row is compared.
        assertTrue(shown, shown.startsWith(Build.MANUFACTURER + " " + Build.MODEL + " | Android " + Build.VERSION.RELEASE
                + " | Mi teléfono | Sí | No | Sí | Conectable | 0 | No | No | Sí | Sí | Sí | Sí | No | 1650 B | "));
        // The LE Audio rows and the version estimate are read from the activity's fields rather
        // than from the joined text.
        assertEquals("Sí | No | No | 1 | 5.2 o posterior (estimada)", info.leAudioText.getText() + " | "
                + info.leAssistantAudioText.getText() + " | " + info.audioBroadcastSourceText.getText() + " | "
                + info.maxAudioDevicesText.getText() + " | " + info.versionText.getText());

        // A name changed after launch appears on the next tick, so the screen re-reads the adapter
        // rather than caching it.
        adapter.setName("Cocina");
        second();
        assertEquals("Cocina", info.nameText.getText().toString());

        // With the radio off the name falls back to "Desconocido", while the model line, which
        // comes from Build, stays.
        Radio.on(false);
        second();
        assertEquals("Desconocido", info.nameText.getText().toString());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.deviceText.getText().toString());

        // After destroy the name stays "Desconocido" even with the radio back on, so the periodic
        // update must stop when the activity goes away.
        controller.pause().stop().destroy();
        Radio.on(true);
        second();
        assertEquals("Desconocido", info.nameText.getText().toString());
    }
}
