package app.bluetooth2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import alerts.AlertDialogs;
import cache.CacheCleaner;

/**
 * Multi-purpose click handler for location-settings and permission-limitation dialogs.
 *
 * <p>The {@link #action} integer selects the behaviour:
 * <ul>
 *   <li>{@code 0} – persists the "don't show again" preference and opens
 *       {@link Settings#ACTION_LOCATION_SOURCE_SETTINGS} so the user can enable
 *       location from Settings.</li>
 *   <li>{@code action=1} – persists the "don't show again" preference and dismisses
 *       the dialog without any further navigation.</li>
 *   <li>any other value (default) – persists the "don't show again" preference for the
 *       permission-limitation alert.</li>
 * </ul>
 *
 * <p>In all cases the preference is only stored when {@link CheckBox#isChecked()}
 * returns {@code true}.
 */
public final class LocationSettingsListener implements DialogInterface.OnClickListener {

    public final int action;
    public final AlertDialogs holder;
    public final CheckBox checkBox;

    public LocationSettingsListener(AlertDialogs holder, CheckBox checkBox, int action) {
        this.action = action;
        this.holder = holder;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Actions 0 and 1 share the mostrarAlertaPermisoGPS key; only the default branch writes
        // mostrarAlertaLimitacionesPermisos. An unchecked box writes nothing.
        switch (action) {
            case 0: {
                // commit() runs before the settings screen is launched, so the choice is stored
                // even if the launch fails.
                if (checkBox.isChecked())
                    holder.prefs.edit().putBoolean("mostrarAlertaPermisoGPS", false).commit();
                CacheCleaner helper = holder.helper;
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A device without a location settings screen throws ActivityNotFoundException
                    // here; it is ignored and nothing opens.
                    helper.activity.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
            case 1: {
                if (checkBox.isChecked())
                    holder.prefs.edit().putBoolean("mostrarAlertaPermisoGPS", false).commit();
                break;
            }
            default: {
                if (checkBox.isChecked())
                    holder.prefs.edit().putBoolean("mostrarAlertaLimitacionesPermisos", false).commit();
                break;
            }
        }
    }
}
