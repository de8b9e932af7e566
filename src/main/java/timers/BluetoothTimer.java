/*
 * Builds the meter's two loops on CountDownTimer. The interval equals the duration, so onTick is
 * left empty and all the work happens in onFinish. The beep timer calls start() again on the same
 * instance each time. For kind 0, the constructor begins a Bluetooth scan lasting the same time,
 * and onFinish reads the helper's device list and updates the activity's views. It then hands the
 * next cycle to activity.startScan instead of restarting itself, except when Bluetooth is off.
 */
package timers;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.bluetooth2.DeviceInfo;

import cache.CacheCleaner;

import dev.egl.com.intensidadbluetooth.R;
import dev.egl.com.intensidadbluetooth.ui.MedidorEspecifico;

/* Temporizadores del medidor. 0: un ciclo de búsqueda; al acabar muestra el dispositivo
   (o reinicia las vistas si no apareció) y empieza el siguiente; con el Bluetooth apagado no
   encuentra nada y vuelve a esperar sin escanear ni preguntar otra vez. 1: un beep cada
   intervalo mientras el sonido esté encendido */
public final class BluetoothTimer extends CountDownTimer {
    public final MedidorEspecifico activity;
    public final int kind;

    public BluetoothTimer(MedidorEspecifico activity, long ms, int kind) {
        // With the interval equal to the duration, the timer acts as a single delay of ms.
        super(ms, ms);
        this.activity = activity;
        this.kind = kind;
        if (kind == 0) {
            // The scan gets the timer's own length, narrowed to int, so onFinish reads results
            // from a scan that covered the whole period.
            activity.bluetoothHelper.beginScan((int) ms);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Any kind other than 0 acts as the beep timer. The sound preference is read again on each
        // cycle, so turning it off silences the next beep without stopping the loop.
        if (kind != 0) {
            if (activity.preferences.getBoolean("sonidoMedidor", false)) {
                activity.playBeep(activity.beepId);
            }
            start();
            return;
        }
        // With Bluetooth off, start() reuses this instance, so the constructor's beginScan does
        // not run again until Bluetooth returns and a new timer is built.
        if (!activity.bluetoothHelper.isBluetoothEnabled()) {
            // Lo que dejó un escaneo anterior se descarta, para que el ciclo en que se encienda
            // el Bluetooth no lo muestre como encontrado
            activity.resetViews();
            activity.bluetoothHelper.scanResults.clear();
            activity.bluetoothHelper.gattDevices.clear();
            activity.bluetoothHelper.connectedDevices.clear();
            start();
            return;
        }
        DeviceInfo found = null;
        // The loop keeps the last match, so if an address appears twice the later entry wins. The
        // comparison is exact, so case must match macAddress.
        for (DeviceInfo device : activity.bluetoothHelper.getDevices()) {
            if (device.address.equals(activity.macAddress)) found = device;
        }
        if (found != null) {
            activity.signalIntensity = found.signalLevel;
            activity.percentage = found.signalPercent;
            activity.rssiView.setText(String.valueOf(found.rssi));
            activity.signalView.setText(activity.bluetoothHelper.getSignalIntensityName(found.signalLevel));
            activity.distanceView.setText(found.distance);
            // Vuelven los datos con los que se abrió la pantalla, que resetViews borró
            activity.macView.setText(activity.macAddress);
            activity.classView.setText(activity.deviceClass);
            activity.typeView.setText(activity.deviceType);
            showYesNo(activity.pairedView, activity.paired);
            showYesNo(activity.connectedView, activity.connected);
            activity.circleProgress.setCurrentValues(found.signalPercent);
            activity.connectionLostLayout.setVisibility(View.GONE);
            activity.updateBeepInterval();
        } else {
            activity.resetViews();
        }
        // Whether or not the device was found, the next cycle starts through the activity rather
        // than through start().
        activity.startScan();
    }

    // "Sí" en verde y "No" en rojo, como los colorea onCreate
    private void showYesNo(TextView view, String value) {
        view.setText(value);
        // Any value other than the localized yes or no keeps the view's current color.
        if (value.equals(activity.getString(R.string.si))) {
            view.setTextColor(CacheCleaner.resolveColor(activity, R.attr.colorVerde));
        } else if (value.equals(activity.getString(R.string.no))) {
            view.setTextColor(CacheCleaner.resolveColor(activity, R.attr.colorRojo));
        }
    }
}
