package app.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

import dev.egl.com.intensidadbluetooth.R;

import java.util.ArrayList;

/**
 * {@link BluetoothGattCallback} used in two separate contexts controlled by {@link #action}:
 *
 * <ul>
 *   <li>{@code action=0} – attached by {@link ProfileListener} to devices already connected
 *       at the profile level. Reads the remote RSSI on every connection state change,
 *       converts it and adds the device to {@link BluetoothHelper#connectedDevices},
 *       applying deduplication, then disconnects.</li>
 *   <li>any other value (default) – reads the remote RSSI once connected and adds the
 *       device to {@link BluetoothHelper#gattDevices}, applying deduplication, then
 *       disconnects.</li>
 * </ul>
 *
 * <p>A connection status of {@link BluetoothGatt#GATT_FAILURE} is reported to the helper as a
 * connection failure.
 */

public final class GattCallback extends BluetoothGattCallback {

    /**
     * payload is a ProfileListener for action 0 and a BluetoothHelper otherwise. The wrong type
     * throws ClassCastException in the callbacks.
     */
    public final int action;
    public final Object payload;
    public final BluetoothDevice device;

    public GattCallback(Object payload, BluetoothDevice device, int action) {
        this.action = action;
        this.payload = payload;
        this.device = device;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        switch (action) {
            case 0: {
                super.onConnectionStateChange(gatt, status, newState);
                // RSSI is requested on every state change, including disconnection, whereas the
                // default branch waits for the connected state.
                gatt.readRemoteRssi();

                // Failure is reported after the RSSI request, so a read is attempted even on a
                // failed connection.
                if (status == BluetoothGatt.GATT_FAILURE) {
                    ((ProfileListener) payload).scanner.handleConnectionFailure();
                }
                break;
            }
            default: {
                super.onConnectionStateChange(gatt, status, newState);
                // Only the connected state triggers a read, since RSSI needs a live
                // connection.
                if (newState == BluetoothProfile.STATE_CONNECTED) gatt.readRemoteRssi();
                if (status == BluetoothGatt.GATT_FAILURE)
                    ((BluetoothHelper) payload).handleConnectionFailure();
                break;
            }
        }
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        switch (action) {
            case 0: {
                super.onReadRemoteRssi(gatt, rssi, status);

                // A read that is not successful adds nothing and leaves the connection open.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    try {
                        int clase = device.getBluetoothClass().getMajorDeviceClass();
                        String nombre = device.getName();
                        String direccion = device.getAddress();
                        String tipo = ((ProfileListener) payload).scanner.deviceTypeName(device.getType());
                        String estado = ((ProfileListener) payload).scanner.bondStateName(device.getBondState());

                        String estadoNombre = ((ProfileListener) payload).scanner.activity.getResources().getString(R.string.conectado);
                        // The RSSI is converted before scaling. For example, -60 gives -60*1.4-40
                        // = -124. The cast truncates toward zero, so -61 gives -125.4, which
                        // becomes -125. This converted value, not the raw one, is stored.
                        int expressedRssi = (int) (rssi * 1.4 - 40.0);

                        int rssi100scale = ((ProfileListener) payload).scanner.scaleRssi(expressedRssi, 101);
                        int rssi5scale = ((ProfileListener) payload).scanner.scaleRssi(expressedRssi, 5);
                        String distancia = ((ProfileListener) payload).scanner.rssiLabel(expressedRssi);

                        if (nombre == null && ((ProfileListener) payload).scanner.showUnknownNames)
                            nombre = ((ProfileListener) payload).scanner.activity.getResources().getString(R.string.desconocido);
                        if (direccion == null)
                            direccion = ((ProfileListener) payload).scanner.activity.getResources().getString(R.string.desconocida);

                        // Deduplication is against connectedDevices. When showUnknownNames is off,
                        // a device with no name is skipped.
                        if (!((ProfileListener) payload).scanner.containsAddress(direccion, ((ProfileListener) payload).scanner.connectedDevices) && nombre != null) {
                            DeviceInfo gattDeviceInfo = new DeviceInfo(clase, nombre, direccion, tipo, rssi5scale, expressedRssi, rssi100scale, distancia, estado, estadoNombre);
                            ((ProfileListener) payload).scanner.connectedDevices.add(gattDeviceInfo);
                        }
                    } catch (NullPointerException ignored) {
                        // Incomplete device data: nothing is added, and the device is still
                        // disconnected below.
                    }
                    // Reached after a successful read whether or not the device was added.
                    // Disconnect errors are ignored.
                    if (gatt == null) return;
                    try {
                        gatt.disconnect();
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            default: {
                super.onReadRemoteRssi(gatt, rssi, status);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    try {
                        int clase = device.getBluetoothClass().getMajorDeviceClass();
                        String nombre = device.getName();
                        String direccion = device.getAddress();
                        String tipo = ((BluetoothHelper) payload).deviceTypeName(device.getType());
                        String estado = ((BluetoothHelper) payload).bondStateName(device.getBondState());

                        String estadoNombre = ((BluetoothHelper) payload).activity.getResources().getString(R.string.conectado);
                        // Here the raw RSSI is scaled and stored, without the conversion used for
                        // action 0.
                        int rssi100scale = ((BluetoothHelper) payload).scaleRssi(rssi, 101);
                        int rssi5scale = ((BluetoothHelper) payload).scaleRssi(rssi, 5);
                        String distancia = ((BluetoothHelper) payload).rssiLabel(rssi);

                        if (nombre == null && ((BluetoothHelper) payload).showUnknownNames)
                            nombre = ((BluetoothHelper) payload).activity.getResources().getString(R.string.desconocido);
                        if (direccion == null)
                            direccion = ((BluetoothHelper) payload).activity.getResources().getString(R.string.desconocida);

                        ArrayList<DeviceInfo> gattDevices = ((BluetoothHelper) payload).gattDevices;
                        // Deduplication is against gattDevices, which is separate from
                        // connectedDevices, so one device can appear in both lists.
                        if (!((BluetoothHelper) payload).containsAddress(direccion, gattDevices) && nombre != null) {
                            DeviceInfo gattDeviceInfo = new DeviceInfo(clase, nombre, direccion, tipo, rssi5scale, rssi, rssi100scale, distancia, estado, estadoNombre);
                            ((BluetoothHelper) payload).gattDevices.add(gattDeviceInfo);
                        }
                    } catch (NullPointerException ignored) {
                        // Incomplete device data: nothing is added, and the device is still
                        // disconnected below.
                    }
                    if (gatt == null) return;
                    try {
                        gatt.disconnect();
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
        }
    }
}
