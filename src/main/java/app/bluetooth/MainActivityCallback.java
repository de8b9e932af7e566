package app.bluetooth;

import dev.egl.com.intensidadbluetooth.ui.MainActivity;

import app.bluetooth2.DialogCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/* Clase que atiende las respuestas del usuario a los diálogos de MainActivity. La respuesta
   positiva llama a requestEnable con enableBluetoothLauncher; las demás no hacen nada */
public final class MainActivityCallback implements SwipeRefreshLayout.OnRefreshListener, DialogCallback {
    public final MainActivity activity;

    /**
     * The activity is kept so onPositive can request Bluetooth through its bluetoothManager, using
     * enableBluetoothLauncher.
     */
    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    //Deslizar hacia abajo vuelve a escanear (pasando por los permisos)
    @Override
    public final void onRefresh() {
        activity.swipeRefresh.setRefreshing(false);
        activity.checkPermissions();
    }

    //MÉTODOS DialogCallback *******************************************************************
    @Override
    public final void onPositive() {
        //Se usa el "launcher" enableBluetoothLauncher para la solicitud
        activity.bluetoothManager.requestEnable(activity.enableBluetoothLauncher);
    }

    /**
     * Neutral and negative answers leave Bluetooth as it is and close nothing else.
     */
    @Override
    public final void onNeutral() {
        //Sin acción
    }

    @Override
    public final void onNegative() {
        //Sin acción
    }
}
