/*
 * Sorts DeviceInfo entries by RSSI, strongest first: a device at -50 comes before one at -85. The
 * arguments are swapped in Integer.compare, which gives the descending order without the overflow
 * that subtracting values could cause.
 */
package sorting;

import app.bluetooth2.DeviceInfo;

import dev.egl.com.intensidadbluetooth.ui.MainActivity;

import java.util.Comparator;

/* Orden de la lista de dispositivos: la señal más fuerte primero */
public final class KindComparator implements Comparator<DeviceInfo> {
    public final int kind;
    public final MainActivity activity;

    public KindComparator(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public int compare(DeviceInfo first, DeviceInfo second) {
        return Integer.compare(second.rssi, first.rssi);
    }
}
