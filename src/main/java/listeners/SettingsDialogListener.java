/*
 * Answers the three buttons of a permission or Bluetooth dialog, choosing the action by kind and
 * casting the held activity to the screen that kind belongs to. A positive answer on 24 asks
 * MedidorEspecifico's bluetoothHelper to request Bluetooth through that screen's activityLauncher.
 * A positive answer on any other kind asks again for both location permissions, plus Bluetooth
 * connect and scan from Android 12 (S) on. Negative answers act only on 23 and 26, and neutral
 * does nothing.
 */
package listeners;

import android.Manifest;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.bluetooth2.DialogCallback;

import dev.egl.com.intensidadbluetooth.ui.MainActivity;
import dev.egl.com.intensidadbluetooth.ui.MedidorEspecifico;

/* Respuestas a los diálogos de permisos y de Bluetooth. 23: explicación de permisos de
   MainActivity; 26: la misma en MedidorEspecifico; 24: encender el Bluetooth en MedidorEspecifico */
public final class SettingsDialogListener implements DialogCallback {
    public final int kind;
    public final AppCompatActivity activity;

    public SettingsDialogListener(int kind, AppCompatActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onPositive() {
        // kind and activity must match: 24 paired with any activity other than MedidorEspecifico
        // throws ClassCastException here, and 23 needs a MainActivity.
        if (kind == 24) {
            MedidorEspecifico medidor = (MedidorEspecifico) activity;
            medidor.bluetoothHelper.requestEnable(medidor.activityLauncher);
            return;
        }
        //Se vuelven a pedir los permisos, con el código 1 como en checkPermissions
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}
                : new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    @Override
    public void onNegative() {
        // Only kind 23 also returns MainActivity to its idle state before the alert; kind 24
        // ignores a negative answer.
        if (kind == 23) {
            ((MainActivity) activity).showIdleState();
            ((MainActivity) activity).dialogs.showPermissionLimitationsAlert();
        } else if (kind == 26) {
            ((MedidorEspecifico) activity).dialogHelper.showPermissionLimitationsAlert();
        }
    }

    @Override
    public void onNeutral() {
    }
}
