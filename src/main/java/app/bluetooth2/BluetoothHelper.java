/*
 * Runs one timed Bluetooth scan from an activity and keeps what it finds in three lists that
 * getDevices merges by address. beginScan stops the previous scan and clears the scan and GATT
 * lists. It then registers a receiver for classic discovery, starts an LE scan when a scanner
 * exists, and arms one ScanTimeoutTimer per running scan. It also asks for the A2DP proxy and
 * opens a GATT link to each bonded device that has none yet. Open GATT links stay in
 * gattConnections until release closes them.
 */
package app.bluetooth2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import cache.CacheCleaner;

import dev.egl.com.intensidadbluetooth.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/* Escáner Bluetooth de la app. Un escaneo junta, durante el tiempo pedido, los dispositivos del
   descubrimiento clásico y del escaneo BLE (scanResults), los conectados por perfil
   (connectedDevices) y los vinculados que responden por GATT (gattDevices) */
@SuppressLint("MissingPermission")
public final class BluetoothHelper {
    //Rango del RSSI que se escala, en dBm
    public static final int MIN_RSSI = -100, MAX_RSSI = -55;
    //Potencia medida a 1 m y exponente de pérdida para estimar la distancia
    public static final int TX_POWER = -59;
    /**
     * With TX_POWER at -59 and PATH_LOSS at 2.0, every 20 dB below -59 multiplies the estimated
     * distance by ten. For example, -79 gives 10 m.
     */
    public static final double PATH_LOSS = 2.0;

    public final AppCompatActivity activity;
    /**
     * When true, classic devices with no name are kept under the unknown label instead of being
     * dropped.
     */
    public boolean showUnknownNames = false;
    public final ArrayList<DeviceInfo> scanResults = new ArrayList<>();
    public final ArrayList<DeviceInfo> gattDevices = new ArrayList<>();
    public final ArrayList<DeviceInfo> connectedDevices = new ArrayList<>();
    /**
     * Holds every GATT link that beginScan opens. hasGatt checks it so a bonded device is
     * connected only once, and release empties it.
     */
    public final List<BluetoothGatt> gattConnections = new ArrayList<>();
    public BroadcastReceiver receiver;
    public BluetoothLeScanner leScanner;
    private final BluetoothAdapter adapter;
    /**
     * Holds the timers of the current scan: action 0 for classic discovery and action 1 for the LE
     * collector. stopScan empties it.
     */
    private final List<ScanTimeoutTimer> timers = new ArrayList<>();

    public BluetoothHelper(AppCompatActivity activity) {
        this.activity = activity;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // adapter stays null when the service is missing; isBluetoothEnabled then reports false
        // and beginScan does nothing.
        adapter = manager == null ? null : manager.getAdapter();
    }

    //Escanea durante ms milisegundos; sin Bluetooth encendido no hace nada
    public void beginScan(int ms) {
        if (!isBluetoothEnabled()) return;
        // Stopping first finishes the timers of any earlier scan before the lists are reused.
        // connectedDevices is not cleared here.
        stopScan();
        scanResults.clear();
        gattDevices.clear();

        //Descubrimiento clásico: cada dispositivo llega con ACTION_FOUND
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing EXTRA_RSSI reads as Short.MIN_VALUE, which scaleRssi turns into 0.
                addFound(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),
                        intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
            }
        };
        // Registering before startDiscovery lets the receiver catch the first ACTION_FOUND
        // broadcasts.
        activity.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        adapter.startDiscovery();
        // Both timers get the same ms and 1000. The last argument tells stopScan which scan the
        // timer belongs to.
        timers.add(new ScanTimeoutTimer(this, ms, 1000, adapter, 0));

        //Escaneo BLE
        leScanner = adapter.getBluetoothLeScanner();
        // getBluetoothLeScanner can return null. In that case only the classic scan runs and no
        // action 1 timer is added.
        if (leScanner != null) {
            ScanResultCollector collector = new ScanResultCollector(this);
            leScanner.startScan(collector);
            timers.add(new ScanTimeoutTimer(this, ms, 1000, collector, 1));
        }
        // The timers start together only after both scans are running, so they cover the same
        // span.
        for (ScanTimeoutTimer timer : timers) timer.start();

        //Dispositivos conectados por perfil de audio
        adapter.getProfileProxy(activity, new ProfileListener(this, adapter), BluetoothProfile.A2DP);

        //RSSI de los dispositivos vinculados por GATT
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // Skipping addresses already in gattConnections avoids a second link to the same
            // device across repeated scans.
            if (!hasGatt(device.getAddress())) {
                gattConnections.add(device.connectGatt(activity, false, new GattCallback(this, device, 1)));
            }
        }
    }

    //Un dispositivo del descubrimiento clásico; sin clase o sin nombre se descarta
    private void addFound(BluetoothDevice device, int rssi) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        String name = device.getName();
        if (name == null && showUnknownNames) name = activity.getString(R.string.desconocido);
        // A nameless device is dropped unless showUnknownNames is set. An address already listed
        // is ignored, so repeated broadcasts keep the first RSSI that arrived.
        if (bluetoothClass == null || name == null || containsAddress(device.getAddress(), scanResults)) return;
        String bond = bondStateName(device.getBondState());
        // A bonded device gets the unknown connection state; any other device gets not connected.
        String connection = activity.getString(bond.equals(activity.getString(R.string.vinculado))
                ? R.string.desconocido : R.string.no_conectado);
        // The arguments follow DeviceInfo's order: level 0-4, raw RSSI, percent, then distance
        // text. For example, RSSI -80 gives level 1, 44 and "≈ 11.2 m".
        scanResults.add(new DeviceInfo(bluetoothClass.getMajorDeviceClass(), name, device.getAddress(),
                deviceTypeName(device.getType()), scaleRssi(rssi, 5), rssi, scaleRssi(rssi, 101),
                rssiLabel(rssi), bond, connection));
    }

    //Las tres listas juntas, una entrada por dirección
    public ArrayList<DeviceInfo> getDevices() {
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        // The list order sets priority. Only the first entry per address is kept, so a device in
        // connectedDevices hides its entries in gattDevices and scanResults.
        for (List<DeviceInfo> list : Arrays.asList(connectedDevices, gattDevices, scanResults)) {
            for (DeviceInfo device : list) {
                if (!containsAddress(device.address, devices)) devices.add(device);
            }
        }
        return devices;
    }

    //Detiene lo que siga en curso como al acabarse su tiempo
    public void stopScan() {
        for (ScanTimeoutTimer timer : timers) {
            timer.cancel();
            // Each timer is cancelled and then finished by hand, so its end-of-scan work runs now.
            // The classic timer always finishes; the LE timer finishes only while leScanner is
            // set.
            if (timer.action == 0 || leScanner != null) timer.onFinish();
        }
        timers.clear();
    }

    //Cierra las conexiones GATT abiertas
    public void release() {
        for (BluetoothGatt gatt : gattConnections) {
            // Null entries are skipped. Clearing the list afterwards makes hasGatt report false,
            // so the next beginScan reconnects.
            if (gatt != null) gatt.close();
        }
        gattConnections.clear();
    }

    public boolean hasGatt(String address) {
        for (BluetoothGatt gatt : gattConnections) {
            if (gatt != null && gatt.getDevice().getAddress().equals(address)) return true;
        }
        return false;
    }

    //Una conexión falló: se cierran las abiertas para que el siguiente escaneo conecte de nuevo
    public void handleConnectionFailure() {
        release();
    }

    public void requestEnable(ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    //Ubicación (GPS o red) encendida
    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // From API 28 on, the single system switch is read; before that, either the GPS or the
        // network provider counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return manager.isLocationEnabled();
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void openBluetoothSettings() {
        try {
            // When no settings screen exists to open, the call does nothing.
            activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public String deviceTypeName(int type) {
        return activity.getString(type == BluetoothDevice.DEVICE_TYPE_CLASSIC ? R.string.tipo_clasico
                : type == BluetoothDevice.DEVICE_TYPE_LE ? R.string.tipo_le
                : type == BluetoothDevice.DEVICE_TYPE_DUAL ? R.string.tipo_dual
                : R.string.desconocido);
    }

    public String bondStateName(int state) {
        return activity.getString(state == BluetoothDevice.BOND_BONDED ? R.string.vinculado
                : state == BluetoothDevice.BOND_BONDING ? R.string.vinculando
                : R.string.no_vinculado);
    }

    //Escala el RSSI al número de niveles: 101 da el porcentaje (0-100), 5 el nivel (0-4)
    public static int scaleRssi(int rssi, int levels) {
        if (rssi <= MIN_RSSI) return 0;
        if (rssi >= MAX_RSSI) return levels - 1;
        // Integer division rounds down. With levels 5 and RSSI -80, 20 * 4 / 45 gives 1; with
        // levels 101, 20 * 100 / 45 gives 44. RSSI at or below -100 gives 0, and at or above -55
        // gives levels - 1.
        return (rssi - MIN_RSSI) * (levels - 1) / (MAX_RSSI - MIN_RSSI);
    }

    //Distancia aproximada según el modelo de pérdida por trayecto
    public static String rssiLabel(int rssi) {
        // The distance is 10 ^ ((TX_POWER - rssi) / (10 * PATH_LOSS)). RSSI -59 gives 1.0 m, and
        // -69 gives 10 ^ 0.5, about 3.2 m.
        double meters = Math.pow(10, (TX_POWER - rssi) / (10 * PATH_LOSS));
        // Locale.getDefault() picks the decimal separator of the device language.
        return String.format(Locale.getDefault(), "≈ %.1f m", meters);
    }

    public static boolean containsAddress(String address, List<DeviceInfo> devices) {
        for (DeviceInfo device : devices) {
            // The match is an exact string comparison, so the same address in another letter case
            // counts as different.
            if (device.address.equals(address)) return true;
        }
        return false;
    }

    public String getSignalIntensityName(int level) {
        switch (level) {
            case 0: return activity.getString(R.string.intensidad_muy_debil);
            case 1: return activity.getString(R.string.intensidad_debil);
            case 2: return activity.getString(R.string.intensidad_regular);
            case 3: return activity.getString(R.string.intensidad_buena);
            case 4: return activity.getString(R.string.intensidad_excelente);
            // Levels outside 0-4 fall back to the unknown text.
            default: return activity.getString(R.string.desconocida);
        }
    }

    public String getDeviceClassName(int majorClass) {
        switch (majorClass) {
            case BluetoothClass.Device.Major.MISC: return activity.getString(R.string.clase_varios);
            case BluetoothClass.Device.Major.COMPUTER: return activity.getString(R.string.clase_computadora);
            case BluetoothClass.Device.Major.PHONE: return activity.getString(R.string.clase_telefono);
            case BluetoothClass.Device.Major.NETWORKING: return activity.getString(R.string.clase_red);
            case BluetoothClass.Device.Major.AUDIO_VIDEO: return activity.getString(R.string.clase_audio_video);
            case BluetoothClass.Device.Major.PERIPHERAL: return activity.getString(R.string.clase_periferico);
            case BluetoothClass.Device.Major.IMAGING: return activity.getString(R.string.clase_imagen);
            case BluetoothClass.Device.Major.WEARABLE: return activity.getString(R.string.clase_vestible);
            case BluetoothClass.Device.Major.TOY: return activity.getString(R.string.clase_juguete);
            case BluetoothClass.Device.Major.HEALTH: return activity.getString(R.string.clase_salud);
            default: return activity.getString(R.string.clase_sin_categoria);
        }
    }

    //Texto (sí, no o desconocido) de un estado de BluetoothStatusCodes, y su color en la vista
    public String getSupportText(TextView view, int status) {
        // Only FEATURE_SUPPORTED and FEATURE_NOT_SUPPORTED get green or red. Any other code, such
        // as an error code, shows unknown in the normal text color.
        boolean supported = status == BluetoothStatusCodes.FEATURE_SUPPORTED;
        boolean unsupported = status == BluetoothStatusCodes.FEATURE_NOT_SUPPORTED;
        view.setTextColor(CacheCleaner.resolveColor(activity,
                supported ? R.attr.colorVerde : unsupported ? R.attr.colorRojo : R.attr.colorTexto));
        return activity.getString(supported ? R.string.si : unsupported ? R.string.no : R.string.desconocido);
    }
}
