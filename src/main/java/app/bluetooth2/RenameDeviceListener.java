package app.bluetooth2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dev.egl.com.intensidadbluetooth.R;

import alerts.AlertDialogs;

/**
 * Click handler shared by "don't ask again" checkbox dialogs and the rename dialog.
 *
 * <ul>
 *   <li>{@code action=0}: confirm button. If {@code key} is not empty and the checkbox
 *       is checked, stores {@code false} under {@code key} in SharedPreferences;
 *       then fires the positive dialog callback.</li>
 *   <li>{@code action=1}: dismiss button. Same checkbox logic,
 *       then fires the negative dialog callback.</li>
 *   <li>any other value (default): actual rename. Reads the new name from the
 *       {@link EditText} payload, validates it is not blank, updates the
 *       {@link TextView} and calls {@code BluetoothAdapter.setName}. If the name is
 *       empty shows an animated alert instead.</li>
 * </ul>
 */

public final class RenameDeviceListener implements DialogInterface.OnClickListener {

    /**
     * The types of payload and nameView depend on the action. For 0 and 1 they must be a String
     * key and a CheckBox; otherwise they must be an EditText and the TextView to rename. A
     * mismatch throws ClassCastException.
     */
    public final int action;
    public final AlertDialogs holder;
    public final Object payload;
    public final TextView nameView;

    public RenameDeviceListener(AlertDialogs holder, Object payload, TextView view, int action) {
        this.action = action;
        this.holder = holder;
        this.payload = payload;
        this.nameView = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                String key = (String) payload;
                // An empty key turns off persisting. Storing false under the key keeps the prompt
                // from showing again, and the write happens before the callback fires.
                if (!key.isEmpty() && ((CheckBox) nameView).isChecked())
                    holder.prefs.edit().putBoolean(key, false).commit();

                DialogCallback cb = holder.callback;
                if (cb != null) cb.onPositive();
                holder.callback = null;
                break;
            }
            case 1: {
                String key = (String) payload;
                if (!key.isEmpty() && ((CheckBox) nameView).isChecked())
                    holder.prefs.edit().putBoolean(key, false).commit();

                DialogCallback cb = holder.callback;
                if (cb != null) cb.onNegative();
                holder.callback = null;
                break;
            }
            default: {
                // trim() makes a whitespace-only entry count as empty and shows the alert.
                String newName = ((EditText) payload).getText().toString().trim();
                if (!newName.isEmpty()) {
                    // The label changes even when setName is skipped below for lack of permission.
                    nameView.setText(newName);
                    // Kept under the address in the EditText's tag: DeviceAdapter shows it on later scans.
                    holder.prefs.edit().putString((String) ((EditText) payload).getTag(), newName).apply();

                    BluetoothManager btMgr = (BluetoothManager) holder.activity.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter adapter = btMgr.getAdapter();
                    // From API 31, setName needs the BLUETOOTH_CONNECT runtime permission; below
                    // 31 it is called unchecked. Without the permission the adapter name silently
                    // stays unchanged.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(holder.activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                        adapter.setName(newName);
                } else {
                    String titulo = holder.activity.getResources().getString(R.string.renombrar);
                    String descripcion = holder.activity.getResources().getString(R.string.nombre_vacio);
                    holder.showAnimatedAlert(titulo, descripcion, "animaciones/renombrar.json");
                }
                break;
            }
        }
    }
}
