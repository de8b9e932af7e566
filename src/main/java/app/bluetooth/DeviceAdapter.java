package app.bluetooth;

import android.bluetooth.BluetoothClass;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dev.egl.com.intensidadbluetooth.R;
import dev.egl.com.intensidadbluetooth.ui.MainActivity;

import java.util.ArrayList;

import app.bluetooth2.DeviceInfo;

import base.ViewStringSetter;

import cache.CacheCleaner;

/* Clase que extiende el adaptador de RecyclerView para gestionar la visualización de una lista de
   dispositivos Bluetooth en un RecyclerView dentro de MainActivity. Esta clase proporciona la
   lógica necesaria para crear vistas para cada dispositivo, enlazar datos a esas vistas, manejar
   eventos de clic en cada dispositivo de la lista */
public final class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> implements View.OnClickListener {
    public final ArrayList<DeviceInfo> devices;
    public final MainActivity activity;
    public View.OnClickListener externalClickListener; //Manejador de clics para los ítems

    /**
     * The list is stored, not copied, so later changes to it show up on the next bind.
     */
    public DeviceAdapter(MainActivity activity, ArrayList<DeviceInfo> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public final DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Se infla el diseño para los ítems del RecyclerView
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dispositivo_recycler_view,parent,false);

        //Se crea el "view holder" para los ítems del RecyclerView y el manejador de clics
        DeviceViewHolder holder = new DeviceViewHolder(view);
        // One listener serves every item view. Clicks are forwarded to externalClickListener and
        // ignored while it is null.
        view.setOnClickListener(this);

        return holder;
    }

    @Override
    public final void onClick(View v) {
        //Se reenvía el clic en los dispositivos al manejador externo
        if (externalClickListener != null) {
            externalClickListener.onClick(v);
        }
    }

    @Override
    public final void onBindViewHolder(DeviceViewHolder holder, int pos) {
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder)holder;

        //Se le establece como fondo el ícono de la respectiva clase
        int classIcon = switch (devices.get(pos).deviceClass) {
            case BluetoothClass.Device.Major.MISC -> R.drawable.ic_dispositivos;
            case BluetoothClass.Device.Major.COMPUTER -> R.drawable.ic_clase_computer;
            case BluetoothClass.Device.Major.PHONE -> R.drawable.ic_clase_phone;
            case BluetoothClass.Device.Major.NETWORKING -> R.drawable.ic_clase_networking;
            case BluetoothClass.Device.Major.AUDIO_VIDEO -> R.drawable.ic_clase_audio_video;
            case BluetoothClass.Device.Major.PERIPHERAL -> R.drawable.ic_clase_peripheral;
            case BluetoothClass.Device.Major.IMAGING -> R.drawable.ic_clase_imaging;
            case BluetoothClass.Device.Major.TOY -> R.drawable.ic_clase_toy;
            case BluetoothClass.Device.Major.HEALTH -> R.drawable.ic_clase_health;
            default -> R.drawable.ic_clase_uncategorized;
        };
        deviceViewHolder.iconView.setBackground(ContextCompat.getDrawable(activity,classIcon).mutate());

        String nombre = devices.get(pos).name, direccion = devices.get(pos).address;

        //Establecer el nombre del dispositivo
        if (!activity.preferences.getString(direccion,"").isEmpty()) {
            deviceViewHolder.nameView.setText(activity.preferences.getString(direccion,""));
        } else {
            deviceViewHolder.nameView.setText(nombre);
        }

        deviceViewHolder.addressView.setText(direccion); //Se establece la dirección MAC
        deviceViewHolder.typeView.setText(devices.get(pos).type); //Se establece el tipo
        deviceViewHolder.bondedView.setText(devices.get(pos).bondState); //Se establece el estado
        deviceViewHolder.connectedView.setText(devices.get(pos).connectionState); //Se establece la conexión

        //Se establece el rssi
        deviceViewHolder.rssiView.setText(String.valueOf(devices.get(pos).rssi));

        //Se establece la intensidad de la señal
        deviceViewHolder.intensityView.setText(activity.bluetoothManager.getSignalIntensityName(devices.get(pos).signalLevel));
        deviceViewHolder.distanceView.setText(devices.get(pos).distance); //Se establece la distancia
        DeviceClickListener deviceClickListener, distanceClickListener;

        //lógica clic para el botón renombrar dispositivo
        deviceClickListener = new DeviceClickListener(this,nombre,deviceViewHolder,0);

        //Se asigna la función de clic
        deviceViewHolder.renameButton.setOnClickListener(deviceClickListener);

        //lógica de clic para la distancia estimada
        distanceClickListener = new DeviceClickListener(this,nombre,deviceViewHolder,1);

        //Se asigna la función de clic
        deviceViewHolder.distanceView.setOnClickListener(distanceClickListener);

        //Se muestran las potencias en colores correspondientes al grado de cada una
        int color = CacheCleaner.resolveColor(activity.bluetoothManager.activity,
                switch (devices.get(pos).signalLevel) {
                    case 4 -> R.attr.colorVerde;
                    case 3 -> R.attr.colorPistache;
                    case 2 -> R.attr.colorAmarillo;
                    case 1 -> R.attr.colorNaranja;
                    case 0 -> R.attr.colorRojo;
                    default -> R.attr.colorTexto;
                }
        );
        deviceViewHolder.rssiView.setTextColor(color);

        //Se establece el texto de la potencia (dBm)
        String text = ViewStringSetter.concat(new StringBuilder("dBm ("),
                devices.get(pos).signalPercent, "%)");
        deviceViewHolder.dbmView.setText(text);
        deviceViewHolder.dbmView.setTextColor(color);

        //Se establece el color al ícono
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceViewHolder.iconView.getBackground()
                    .setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            deviceViewHolder.iconView.getBackground()
                    .setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        //Se establece el color al estado de enlace del dispositivo
        deviceViewHolder.bondedView.setTextColor(devices.get(pos).bondState
                .equals(activity.getResources().getString(R.string.vinculado))
                        ? CacheCleaner.resolveColor(activity,R.attr.colorVerde)
                        : devices.get(pos).bondState
                        .equals(activity.getResources().getString(R.string.vinculando))
                ? CacheCleaner.resolveColor(activity,R.attr.colorAmarillo)
                : CacheCleaner.resolveColor(activity,R.attr.colorRojo));

        //Se establece el color al estado de conexión del dispositivo
        deviceViewHolder.separatorView.setVisibility(View.VISIBLE);
        deviceViewHolder.connectedView.setVisibility(View.VISIBLE);
        if(devices.get(pos).connectionState.equals(activity.getResources().getString(R.string.conectado))) {
            deviceViewHolder.connectedView.setTextColor(
                    CacheCleaner.resolveColor(activity,R.attr.colorVerde));
        } else if(devices.get(pos).connectionState
                .equals(activity.getResources().getString(R.string.no_conectado))) {
            deviceViewHolder.connectedView.setTextColor(
                    CacheCleaner.resolveColor(activity,R.attr.colorRojo));
        } else {
            deviceViewHolder.separatorView.setVisibility(View.GONE); //Se oculta la etiqueta
            deviceViewHolder.connectedView.setVisibility(View.GONE); //Se oculta la etiqueta
        }
    }

    /**
     * Returning the position as the view type gives each row its own type, so holders are not
     * reused across positions.
     */
    @Override
    public final int getItemViewType(int pos) {
        return pos;
    }

    @Override
    public final long getItemId(int pos) {
        // The id is the position, so an item's id changes whenever the list is reordered.
        return pos;
    }

    @Override
    public final int getItemCount() {
        return devices.size();
    }
}
