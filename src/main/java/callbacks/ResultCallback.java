/*
 * Handles activity results for MainActivity and MedidorEspecifico, choosing the reaction by the
 * kind given when the callback is created.
 */
package callbacks;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import dev.egl.com.intensidadbluetooth.ui.MainActivity;
import dev.egl.com.intensidadbluetooth.ui.MedidorEspecifico;

/* Resultados de las actividades abiertas. 23: vuelta de la configuración a MainActivity;
   25: respuesta a encender el Bluetooth en MainActivity; 24: la misma en MedidorEspecifico */
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final AppCompatActivity activity;

    public ResultCallback(int kind, AppCompatActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Kind 23 runs whatever the result code is, reading opcionSwipe (default true) into the
        // swipe-to-refresh view.
        if (kind == 23) {
            //Se aplica la opción de deslizar para escanear
            MainActivity main = (MainActivity) activity;
            main.swipeRefresh.setEnabled(main.preferences.getBoolean("opcionSwipe", true));
        } else if (result.getResultCode() == Activity.RESULT_OK) {
            //Bluetooth encendido: se vuelve a comprobar todo y se escanea
            if (kind == 25) {
                ((MainActivity) activity).checkPermissions();
            } else {
                ((MedidorEspecifico) activity).checkPermissions();
            }
        }
    }
}
