package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.os.CountDownTimer;

/**
 * Countdown timer used to stop a Bluetooth scan when it finishes.
 *
 * <p>Two modes selected by {@link #action}:
 * <ul>
 *   <li>{@code action=0} – calls {@code BluetoothAdapter.cancelDiscovery} on the
 *       adapter stored in {@link #payload} to stop the classic scan and unregisters
 *       {@code scanner.receiver} from {@code scanner.activity}.</li>
 *   <li>any other value (default) – calls {@code BluetoothLeScanner.stopScan} with the
 *       {@link ScanCallback} stored in {@link #payload} and nullifies the scanner
 *       reference in the helper.</li>
 * </ul>
 *
 * @see BluetoothHelper
 */

public final class ScanTimeoutTimer extends CountDownTimer {

    public final int action;
    public final BluetoothHelper scanner;
    public final Object payload;

    public ScanTimeoutTimer(BluetoothHelper scanner, long millisInFuture, long countDownInterval, Object payload, int action) {
        super(millisInFuture, countDownInterval);
        this.action = action;
        this.scanner = scanner;
        this.payload = payload;
    }

    /**
     * Only onFinish acts; ticks are ignored.
     */
    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        switch (action) {
            case 0: {
                ((BluetoothAdapter) payload).cancelDiscovery();
                try {
                    BroadcastReceiver receiver = scanner.receiver;
                    if (receiver != null) {
                        scanner.activity.unregisterReceiver(receiver);
                        // The field is cleared so a later finish does not unregister the same
                        // receiver twice. A failed unregister is swallowed and leaves the field
                        // set.
                        scanner.receiver = null;
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                try {
                    // Here payload must be the ScanCallback the scan was started with. stopScan
                    // throws IllegalStateException when Bluetooth is off, and the scanner
                    // reference is then kept.
                    scanner.leScanner.stopScan((ScanCallback) payload);
                    scanner.leScanner = null;
                } catch (IllegalStateException ignored) {
                }
                break;
            }
        }
    }
}
