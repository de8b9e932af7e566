/*
 * Runs Robolectric tests for BluetoothHelper, with the adapter switched on through support.Radio
 * before each helper is built. They feed scans with simulated sightings and pin the DeviceInfo
 * fields built from them. They check that a scan's time limit tears down discovery, the broadcast
 * receiver and the LE callback. They follow a connected A2DP device through its GATT RSSI read and
 * its disconnect. They also fix the conversions from RSSI to percent, level and distance label.
 */
package app.bluetooth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Radio.adapter;
import static support.Radio.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Radio;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {
    private static final int CLASSIC = BluetoothDevice.DEVICE_TYPE_CLASSIC;
    private AppCompatActivity activity;
    private BluetoothHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Radio.on(true);
        helper = new BluetoothHelper(activity);
    }

    @Test
    public void scanListsEachNamedDeviceWithAClassOnce() {
        // The scan starts before the sightings, so the helper's receiver and LE callback exist
        // when those sightings are delivered.
        helper.beginScan(5000);
        BluetoothDevice headphones = device("00:00:00:00:00:01", "Auriculares", 0x0404, CLASSIC, BluetoothDevice.BOND_BONDED);
        // The same headphones are seen twice, and the single entry that survives keeps -50, not
        // the later -60.
        Radio.found(headphones, -50);
        Radio.found(headphones, -60);
        Radio.found(device("00:00:00:00:00:02", "Teléfono", 0x020C, BluetoothDevice.DEVICE_TYPE_DUAL, BluetoothDevice.BOND_NONE), -85);
        // The nameless device and the one with class -1 are both left out, which is why six
        // sightings give three entries.
        Radio.found(device("00:00:00:00:00:03", null, 0x0100, CLASSIC, BluetoothDevice.BOND_NONE), -40);
        Radio.found(device("00:00:00:00:00:04", "Sin clase", -1, CLASSIC, BluetoothDevice.BOND_NONE), -40);
        // The LE device arrives by advertisement rather than by discovery and is still listed.
        Radio.advertise(device("00:00:00:00:00:05", "Pulsera", 0x0704, BluetoothDevice.DEVICE_TYPE_LE, BluetoothDevice.BOND_NONE), -70);

        List<DeviceInfo> devices = helper.getDevices();
        assertEquals(3, devices.size());
        // Entries keep the order they were seen in, not signal order: the -85 phone stays ahead of
        // the -70 band.
        DeviceInfo first = devices.get(0);
        assertEquals(Arrays.asList("Auriculares", "00:00:00:00:00:01", "Clásico", "Vinculado", "Desconocido"),
                Arrays.asList(first.name, first.address, first.type, first.bondState, first.connectionState));
        // Class 0x0404 is expected as 0x0400, with its low bits dropped, and -50 gives level 4 and
        // 100 percent.
        assertEquals(Arrays.asList(0x0400, -50, 4, 100), Arrays.asList(first.deviceClass, first.rssi, first.signalLevel, first.signalPercent));
        // distance is whatever rssiLabel returns for the kept RSSI, so the two always agree.
        assertEquals(BluetoothHelper.rssiLabel(-50), first.distance);
        DeviceInfo phone = devices.get(1);
        assertEquals(Arrays.asList("Dual", "No vinculado", "No conectado", 1, 33),
                Arrays.asList(phone.type, phone.bondState, phone.connectionState, phone.signalLevel, phone.signalPercent));
        DeviceInfo band = devices.get(2);
        assertEquals(Arrays.asList("Pulsera", "Bajo consumo (LE)", -70, 2, 66),
                Arrays.asList(band.name, band.type, band.rssi, band.signalLevel, band.signalPercent));
    }

    @Test
    public void scanStopsWhenItsTimeIsUp() {
        helper.beginScan(5000);
        // Starting a scan runs classic discovery and registers exactly one LE scan callback.
        assertTrue(adapter().isDiscovering());
        assertEquals(1, shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().size());
        // Six idle seconds pass the 5000 ms limit, so the stop has run before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(adapter().isDiscovering());
        // Stopping also unregisters the receiver and nulls it, and drops the LE callback and
        // scanner, so nothing stays subscribed between scans.
        assertNull(helper.receiver);
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertNull(helper.leScanner);
    }

    @Test
    public void bluetoothOffStartsNoScan() {
        // With the radio off, beginScan neither discovers nor registers a receiver.
        Radio.on(false);
        helper.beginScan(5000);
        assertFalse(adapter().isDiscovering());
        assertNull(helper.receiver);
    }

    @Test
    public void connectedDeviceIsListedWithItsConvertedRssi() {
        BluetoothDevice speaker = device("00:00:00:00:00:09", "Bocina", 0x0414, CLASSIC, BluetoothDevice.BOND_BONDED);
        // The hand-made A2DP proxy reports the speaker as connected, and after beginScan and an
        // idle main looper the helper has opened a GATT connection to it.
        BluetoothProfile proxy = new BluetoothProfile() {
            public List<BluetoothDevice> getConnectedDevices() { return Collections.singletonList(speaker); }
            public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) { return getConnectedDevices(); }
            public int getConnectionState(BluetoothDevice device) { return STATE_CONNECTED; }
            public BluetoothAdapter getAdapter() { return adapter(); }
            public void onServiceConnected(android.os.IBinder service) { }
            public void onServiceDisconnected() { }
        };
        shadowOf(adapter()).setProfileProxy(BluetoothProfile.A2DP, proxy);
        helper.beginScan(5000);
        support.Screens.idle();
        BluetoothGatt gatt = helper.gattConnections.get(0);
        GattCallback callback = (GattCallback) shadowOf(gatt).getGattCallback();
        // A failed RSSI read adds nothing to connectedDevices.
        callback.onReadRemoteRssi(gatt, -60, BluetoothGatt.GATT_FAILURE);
        assertTrue(helper.connectedDevices.isEmpty());
        // A successful read of -61 lists the speaker with rssi -125 and the state "Conectado", so
        // connected entries carry a converted value, not the raw reading.
        callback.onReadRemoteRssi(gatt, -61, BluetoothGatt.GATT_SUCCESS);
        DeviceInfo info = helper.getDevices().get(0);
        assertEquals(Arrays.asList("Bocina", -125, "Conectado"), Arrays.asList(info.name, info.rssi, info.connectionState));

        // Even with a non-success status such as 257, the disconnect removes the connection from
        // gattConnections and closes the GATT object.
        callback.onConnectionStateChange(gatt, 257, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(helper.gattConnections.isEmpty());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void rssiScalesToPercentLevelAndDistance() {
        // The pinned values fit a linear scale between -100 and -55, where 101 steps give 0 to 100
        // and 5 steps give 0 to 4. -77 lies 23 of those 45 dB up, which is 51 percent and level 2.
        // Readings beyond either bound clamp, as -120 and -30 show.
        assertEquals(Arrays.asList(0, 51, 100, 0, 2, 4), Arrays.asList(
                BluetoothHelper.scaleRssi(-100, 101), BluetoothHelper.scaleRssi(-77, 101), BluetoothHelper.scaleRssi(-55, 101),
                BluetoothHelper.scaleRssi(-120, 5), BluetoothHelper.scaleRssi(-77, 5), BluetoothHelper.scaleRssi(-30, 5)));
        // The two RSSI values are 20 apart and their distances ten times apart, with -59 as the 1
        // m point.
        assertEquals("≈ 1.0 m", BluetoothHelper.rssiLabel(-59));
        assertEquals("≈ 10.0 m", BluetoothHelper.rssiLabel(-79));
    }

    @Test
    public void radioAndLocationStateAndEnableRequest() {
        assertTrue(helper.isBluetoothEnabled());
        LocationManager location = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        assertFalse(helper.isLocationEnabled());
        shadowOf(location).setLocationEnabled(true);
        assertTrue(helper.isLocationEnabled());

        // Registering with an explicit key works on an activity that is already resumed, where
        // registerForActivityResult would be too late.
        ActivityResultLauncher<Intent> launcher = activity.getActivityResultRegistry()
                .register("bt", new ActivityResultContracts.StartActivityForResult(), result -> { });
        helper.requestEnable(launcher);
        // requestEnable goes through the given launcher with the system's enable-Bluetooth
        // request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void supportTextNamesAndColoursEachStatus() {
        TextView view = new TextView(activity);
        // A supported status gives "Sí" and colors the view, and an unsupported one gives "No" in
        // a different color.
        assertEquals("Sí", helper.getSupportText(view, BluetoothStatusCodes.FEATURE_SUPPORTED));
        int green = view.getCurrentTextColor();
        assertEquals("No", helper.getSupportText(view, BluetoothStatusCodes.FEATURE_NOT_SUPPORTED));
        assertTrue(green != view.getCurrentTextColor());
        // Any other status, such as Bluetooth being off, falls back to "Desconocido".
        assertEquals("Desconocido", helper.getSupportText(view, BluetoothStatusCodes.ERROR_BLUETOOTH_NOT_ENABLED));
    }
}
