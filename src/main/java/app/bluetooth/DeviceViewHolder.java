package app.bluetooth;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.egl.com.intensidadbluetooth.R;

import androidx.recyclerview.widget.RecyclerView;

@SuppressLint("NonConstantResourceId")
public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    //Vistas asociadas al diseño
    public final ImageView iconView; //Icono de la clase de dispositivo
    public final TextView nameView; //Nombre del dispositivo
    public final TextView addressView; //Dirección MAC asociada
    /**
     * Hidden together with connectedView when the connection state is neither connected nor not
     * connected.
     */
    public final TextView separatorView; //Guion de separación
    public final TextView typeView; //Tipo de dispositivo
    public final TextView connectedView; //Estado de conexión
    public final TextView bondedView; //Estado de vinculación
    public final TextView rssiView; //Intensidad de la señal en decibelios
    public final TextView dbmView; //Intensidad de la señal en porcentaje
    public final TextView intensityView; //Categoría de la intensidad de la señal
    public final TextView distanceView; //Distancia aproximada estimada del dispositivo
    public final RelativeLayout renameButton; //Botón para cambiar el nombre

    /**
     * Every id must exist in dispositivo_recycler_view. A missing id leaves its field null, and
     * binding then fails with NullPointerException.
     */
    public DeviceViewHolder(View view) {
        super(view);

        //Inicialización de vistas
        iconView = view.findViewById(R.id.imgClase);
        nameView = view.findViewById(R.id.txtNombre);
        addressView = view.findViewById(R.id.txtDireccionMac);
        typeView = view.findViewById(R.id.txtTipo);
        bondedView = view.findViewById(R.id.txtVinculado);
        separatorView = view.findViewById(R.id.txtSeparador);
        connectedView = view.findViewById(R.id.txtConectado);
        rssiView = view.findViewById(R.id.txtRssi);
        dbmView = view.findViewById(R.id.txtDbm);
        intensityView = view.findViewById(R.id.txtIntensidadSignal);
        distanceView = view.findViewById(R.id.txtDistanciaAproximada);
        renameButton = view.findViewById(R.id.btnRenombrar);
    }
}
