/*
 * Turns each BLE scan result into a DeviceInfo and appends it to the helper's shared scanResults
 * list. The handler reads the device fields, derives bond, connection and signal values through
 * BluetoothHelper, then adds the entry only when containsAddress does not find its address and it
 * has a name. A NullPointerException at any stage drops the result without adding anything.
 */
package app.bluetooth2;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import dev.egl.com.intensidadbluetooth.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * BLE scan callback that collects discovered devices into
 * {@link BluetoothHelper#scanResults}, skipping already listed addresses and
 * devices without a name.
 *
 * <p>Each incoming {@link ScanResult} gets its RSSI resolved to a label
 * via {@link BluetoothHelper#rssiLabel} and to scaled values via
 * {@link BluetoothHelper#scaleRssi}.
 *
 * @see BluetoothHelper
 * @see ScanTimeoutTimer
 */

public final class ScanResultCollector extends ScanCallback {

    public final BluetoothHelper scanner;

    public ScanResultCollector(BluetoothHelper scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        int rssi, expressedRssi100Scale, sensibilidad;
        String nombre, direccion, tipo, estado, estadoNombre, distancia;
        int clase;
        try {
            // A device whose getBluetoothClass() returns null throws here, so it is never
            // collected.
            clase = result.getDevice().getBluetoothClass().getMajorDeviceClass();
            nombre = result.getDevice().getName();
            direccion = result.getDevice().getAddress();
            tipo = scanner.deviceTypeName(result.getDevice().getType());
        } catch (NullPointerException e) {
            return;
        }

        AppCompatActivity activity = scanner.activity;
        try {
            estado = scanner.bondStateName(result.getDevice().getBondState());

            String conexion = activity.getResources().getString(R.string.no_conectado);
            rssi = result.getRssi();
            expressedRssi100Scale = BluetoothHelper.scaleRssi(rssi, 101);
            sensibilidad = BluetoothHelper.scaleRssi(rssi, 5);
            distancia = BluetoothHelper.rssiLabel(rssi);

            // For bonded devices the connection label becomes the unknown string instead of the
            // not-connected string.
            if (estado.equals(activity.getResources().getString(R.string.vinculado)))
                conexion = activity.getResources().getString(R.string.desconocido);
            // With showUnknownNames off, a nameless device keeps a null name and is rejected at
            // the add step below.
            if (nombre == null && scanner.showUnknownNames)
                nombre = activity.getResources().getString(R.string.desconocido);
            // Both branches give estadoNombre the same connection label; only a missing address is
            // replaced, and the placeholder is then passed to containsAddress like a real address.
            if (direccion != null) {
                estadoNombre = conexion;
            } else {
                estadoNombre = conexion;
                direccion = activity.getResources().getString(R.string.desconocida);
            }
        } catch (NullPointerException e) {
            return;
        }

        ArrayList<DeviceInfo> scanResults = scanner.scanResults;
        try {
            // The first result for an address is kept, so later results for that address do not
            // update its RSSI values.
            if (!BluetoothHelper.containsAddress(direccion, scanResults) && nombre != null)
                scanResults.add(new DeviceInfo(clase, nombre, direccion, tipo, sensibilidad, rssi, expressedRssi100Scale, distancia, estado, estadoNombre));
        } catch (NullPointerException e) {
        }
    }
}
