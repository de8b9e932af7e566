package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import java.util.List;

/**
 * {@link android.bluetooth.BluetoothProfile.ServiceListener} used to find
 * devices already connected at the profile level.
 *
 * <p>On {@link #onServiceConnected}, clears {@link BluetoothHelper#connectedDevices},
 * opens a GATT connection with a {@code GattCallback} (action=0) for each connected
 * device that has none yet, to read its live RSSI, then closes the profile proxy.
 *
 * <p>{@link #onServiceDisconnected} is a no-op; the proxy is closed
 * inline in {@code onServiceConnected}.
 *
 * @see BluetoothHelper#connectedDevices
 * @see GattCallback
 */

public final class ProfileListener implements BluetoothProfile.ServiceListener {

    public final BluetoothHelper scanner;
    public final BluetoothAdapter adapter;

    public ProfileListener(BluetoothHelper scanner, BluetoothAdapter adapter) {
        this.scanner = scanner;
        this.adapter = adapter;
    }

    @Override
    public final void onServiceConnected(int profileId, BluetoothProfile proxy) {
        // The list is read before the proxy is closed at the end of this method.
        List<BluetoothDevice> devices = proxy.getConnectedDevices();

        // The list is cleared on every connect, so it only holds devices that callbacks report
        // after this call.
        scanner.connectedDevices.clear();
        BluetoothGatt gatt;
        for (BluetoothDevice device : devices) {
            GattCallback callback = new GattCallback(this, device, 0);
            // Addresses that already have a GATT connection are skipped, and the callback built
            // above then goes unused.
            if (!scanner.hasGatt(device.getAddress())) {
                // autoConnect is false, so this is a direct connection attempt. Results arrive
                // asynchronously through GattCallback, after this method has returned.
                gatt = device.connectGatt(scanner.activity, false, callback);
                scanner.gattConnections.add(gatt);
            }
        }
        adapter.closeProfileProxy(profileId, proxy);
    }

    @Override
    public final void onServiceDisconnected(int profileId) {
    }
}
