/*
 * Each pass builds the activity the previous one started and prints it. It then sends the next
 * frames past the splash's first-frame hold, answers any permission request as granted, and feeds
 * two devices to the scan. Then it takes the next started activity that is not the system
 * permission screen. The loop ends once a screen starts nothing else.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: runs the app from the manifest's launcher activity, follows the
 * activities it starts and prints each screen's visible texts. Bluetooth is on, two devices are
 * in range, and the permissions the app asks for are granted as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * ShadowToast keeps the latest toast for the whole test, so a toast from an earlier screen is
     * printed again until a newer one replaces it.
     */
    private static void print(String title, Activity activity) {
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName() + " ==");
        System.out.println(Screens.texts(activity.getWindow().getDecorView()));
        if (Screens.dialog() != null) System.out.println("[diálogo] " + Screens.dialogTexts());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("[mensaje] " + ShadowToast.getTextOfLatestToast());
    }

    private static void wait(int millis) {
        // Advances virtual time on the main looper, running the posted and delayed tasks due in
        // that span; nothing actually sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Radio.on(true);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // The manifest's launcher activity starts the chain; without a launcher the intent is null
        // and the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The class comes from the intent's component, and the same intent is passed to the
            // activity so it sees the extras.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // 300 ms lets work posted during setup run before the opening screen is printed.
            wait(300);
            print("abierta", activity);
            // the splash holds its first frame until the app-open ad ends: the next frames
            activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw();
            // 1000 ms gives timers and delayed permission requests time to fire after the
            // pre-draw.
            wait(1000);
            // Only the last request is seen, so a screen that asked twice would have its earlier
            // request left unanswered.
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                    : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            if (asked != null) {
                System.out.println("-- permisos pedidos y concedidos: " + Arrays.toString(asked));
                // Grants the permissions in the shadow application, so permission checks pass, and
                // then also delivers the result callback with request code 1, so the activity
                // learns of them both ways.
                shadowOf(app).grantPermissions(asked);
                int[] granted = new int[asked.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(1, asked, granted);
                print("escaneando", activity);
                // "Auriculares" is found bonded at -52 dBm through classic discovery and "Pulsera"
                // is advertised at -78 dBm over BLE, so both scan paths get a device.
                Radio.found(Radio.device("00:11:22:33:44:01", "Auriculares", 0x0404,
                        BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.BOND_BONDED), -52);
                Radio.advertise(Radio.device("00:11:22:33:44:02", "Pulsera", 0x0704,
                        BluetoothDevice.DEVICE_TYPE_LE, BluetoothDevice.BOND_NONE), -78);
                // 6000 ms lets any scan timeout within that span fire before the final print.
                wait(6000);
                print("fin del escaneo", activity);
            }
            // the permission request screen is the system's: it was answered above
            do {
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
            // When nothing but permission screens was started, intent is null here and the loop
            // ends after this screen.
            if (intent != null) System.out.println("-> " + activity.getClass().getSimpleName() + " abre " + intent.getComponent());
        }
    }
}
