/*
 * Holds the values of one found device, already converted to text where the screen shows text.
 * Type, bond state, connection state and distance are strings, while class, level, RSSI and
 * percent stay ints. Instances never change; BluetoothHelper builds them and
 * DeviceItemClickListener copies each field into an intent.
 */
package app.bluetooth2;

/**
 * One device found by a scan, with its values ready to show.
 */
public final class DeviceInfo {
    public final int deviceClass; //Clase mayor (BluetoothClass.Device.Major)
    public final String name;
    public final String address;
    public final String type;
    public final int signalLevel; //Nivel de la señal, 0 a 4
    public final int rssi;
    public final int signalPercent; //Señal en porcentaje, 0 a 100
    public final String distance; //Distancia aproximada
    public final String bondState;
    public final String connectionState;

    /**
     * signalLevel, rssi and signalPercent are adjacent ints, so arguments passed in the wrong
     * order still compile.
     */
    public DeviceInfo(int deviceClass, String name, String address, String type, int signalLevel, int rssi,
                      int signalPercent, String distance, String bondState, String connectionState) {
        this.deviceClass = deviceClass;
        this.name = name;
        this.address = address;
        this.type = type;
        this.signalLevel = signalLevel;
        this.rssi = rssi;
        this.signalPercent = signalPercent;
        this.distance = distance;
        this.bondState = bondState;
        this.connectionState = connectionState;
    }
}
