package timers;

import android.os.CountDownTimer;
import android.view.View;

import app.bluetooth2.DeviceInfo;

import dev.egl.com.intensidadbluetooth.ui.MedidorEspecifico;

/* Temporizadores del medidor. 0: un ciclo de búsqueda; al acabar muestra el dispositivo
   (o reinicia las vistas si no apareció) y empieza el siguiente. 1: un beep cada intervalo
   mientras el sonido esté encendido */
public final class BluetoothTimer extends CountDownTimer {
    public final MedidorEspecifico activity;
    public final int kind;

    public BluetoothTimer(MedidorEspecifico activity, long ms, int kind) {
        super(ms, ms);
        this.activity = activity;
        this.kind = kind;
        if (kind == 0) {
            activity.bluetoothHelper.beginScan((int) ms);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (kind != 0) {
            if (activity.preferences.getBoolean("sonidoMedidor", false)) {
                activity.playBeep(activity.beepId);
            }
            start();
            return;
        }
        DeviceInfo found = null;
        for (DeviceInfo device : activity.bluetoothHelper.getDevices()) {
            if (device.address.equals(activity.macAddress)) found = device;
        }
        if (found != null) {
            activity.signalIntensity = found.signalLevel;
            activity.percentage = found.signalPercent;
            activity.rssiView.setText(String.valueOf(found.rssi));
            activity.signalView.setText(activity.bluetoothHelper.getSignalIntensityName(found.signalLevel));
            activity.distanceView.setText(found.distance);
            activity.circleProgress.setCurrentValues(found.signalPercent);
            activity.connectionLostLayout.setVisibility(View.GONE);
            activity.updateBeepInterval();
        } else {
            activity.resetViews();
        }
        activity.startScan();
    }
}
