package app.bluetooth;

import android.view.View;

/* Clase que implementa la interfaz OnClickListener para manejar eventos de clic en los
   dispositivos Bluetooth dentro de una lista. Abre, a través de la actividad principal
   (MainActivity), el diálogo para cambiar el nombre del dispositivo */
public final class DeviceClickListener implements View.OnClickListener {
    public final DeviceAdapter adapter;
    /**
     * The adapter passes the device's name field here, not its address.
     */
    public final String name;
    public final DeviceViewHolder holder;
    public final int kind;

    public DeviceClickListener(DeviceAdapter adapter, String name, DeviceViewHolder holder,
                               int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.name = name;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Both values of kind open the same rename dialog, so the rename button and the distance view
        // behave alike. The dialog gets name, the shown address and the name view to update.
        switch (kind) {
            case 0: {
                /* DIÁLOGO PARA ESCRIBIR EL NOMBRE ******************************************/
                adapter.activity.dialogs.showRenameDialog(name,holder.addressView.getText().toString(),
                        holder.nameView);
                return;
            }
            default: {
                /* CLIC EN DISTANCIA ESTIMADA ***********************************************/
                adapter.activity.dialogs.showRenameDialog(name,holder.addressView.getText().toString(),
                        holder.nameView);
            }
        }
    }
}
