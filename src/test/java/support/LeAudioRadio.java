/*
 * Only tests that register it as a shadow get these answers; every other adapter call keeps
 * ShadowBluetoothAdapter's behaviour.
 */
package support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Robolectric's adapter plus the LE Audio answers it lacks: broadcast not supported, one audio device. */
@Implements(BluetoothAdapter.class)
public class LeAudioRadio extends ShadowBluetoothAdapter {

    @Implementation
    protected int isLeAudioBroadcastAssistantSupported() {
        return BluetoothStatusCodes.FEATURE_NOT_SUPPORTED;
    }

    @Implementation
    protected int isLeAudioBroadcastSourceSupported() {
        return BluetoothStatusCodes.FEATURE_NOT_SUPPORTED;
    }

    @Implementation
    protected int getMaxConnectedAudioDevices() {
        // Reports a cap of one connected audio device.
        return 1;
    }
}
