/*
 * Drives Robolectric's Bluetooth shadows from tests. It turns the default adapter on or off and
 * builds remote devices with a name, type, bond state and an optional class. It then delivers a
 * device either as a classic ACTION_FOUND broadcast or as a BLE scan result sent to the callbacks
 * registered with the LE scanner at that moment.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

/** Robolectric's Bluetooth shadows as the radio: devices that a scan finds. */
public final class Radio {

    public static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static void on(boolean enabled) {
        shadowOf(adapter()).setEnabled(enabled);
    }

    /** A device; deviceClass < 0 leaves its Bluetooth class missing. */
    public static BluetoothDevice device(String address, String name, int deviceClass, int type, int bond) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        shadowOf(device).setBondState(bond);
        if (deviceClass >= 0) {
            // BluetoothClass has no public constructor, so the int is written into a Parcel,
            // rewound to 0 and read back through CREATOR; without setDataPosition(0) the read
            // would start past the value just written.
            Parcel parcel = Parcel.obtain();
            parcel.writeInt(deviceClass);
            parcel.setDataPosition(0);
            shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
        return device;
    }

    /** Classic discovery reports the device. */
    public static void found(BluetoothDevice device, int rssi) {
        Context context = RuntimeEnvironment.getApplication();
        // EXTRA_RSSI goes in as a short, the type ACTION_FOUND carries it as, so receivers reading
        // it with getShortExtra find it.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        // Receivers run only when the main looper runs, so idling delivers the broadcast before
        // this returns.
        Screens.idle();
    }

    /** A BLE advertisement reaches every running scan. */
    public static void advertise(BluetoothDevice device, int rssi) {
        // Only scans already started get the result; a device advertised before startScan is lost.
        // No idle follows, so any work the callbacks post waits for the caller.
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
        }
    }
}
