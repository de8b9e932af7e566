/*
 * Turns a tap on a row of MainActivity's device list into a launch of MedidorEspecifico, with
 * every shown value of that device sent as intent extras. The row index comes from the
 * RecyclerView, so the devices list held here must be the same list, in the same order, that the
 * adapter displays.
 */
package app.bluetooth;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth2.DeviceInfo;

import dev.egl.com.intensidadbluetooth.ui.MainActivity;
import dev.egl.com.intensidadbluetooth.ui.MedidorEspecifico;

import java.util.ArrayList;

/* Clic en un dispositivo de la lista de MainActivity: abre su medidor con sus datos */
public final class DeviceItemClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ArrayList<DeviceInfo> devices;
    public final int kind;

    public DeviceItemClickListener(MainActivity activity, ArrayList<DeviceInfo> devices, int kind) {
        this.activity = activity;
        this.devices = devices;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // getChildAdapterPosition gives NO_POSITION for a view that is no longer bound, for
        // example while its row is being removed; returning early keeps devices.get from being
        // called with -1.
        int position = activity.deviceList.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        DeviceInfo device = devices.get(position);
        // The extra keys must match the ones MedidorEspecifico reads. Only rssi is sent as a
        // String and the other numbers as ints, so the reader needs the matching getter for each
        // key.
        activity.startActivity(new Intent(activity, MedidorEspecifico.class)
                .putExtra("porcentaje", device.signalPercent)
                .putExtra("nombre", device.name)
                .putExtra("rssi", String.valueOf(device.rssi))
                .putExtra("intensidadSignal", device.signalLevel)
                .putExtra("distanciaAproximada", device.distance)
                .putExtra("direccionMac", device.address)
                .putExtra("clase", device.deviceClass)
                .putExtra("tipo", device.type)
                .putExtra("vinculado", device.bondState)
                .putExtra("conectado", device.connectionState));
    }
}
