/*
 * Builds and shows the app's modal alert dialogs on the activity given at construction, and they
 * all share one title-and-summary view helper. Three alerts carry a "don't show again" checkbox
 * and return early when their preference key holds false, while the other dialogs appear on every
 * call. Button clicks go to listener classes that receive this instance plus an integer code, and
 * sometimes the key, the checkbox or the edited field, so the public fields are the state those
 * listeners can reach. The rename dialog passes the device address through the text field's tag.
 */
package alerts;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;

import dev.egl.com.intensidadbluetooth.R;

import app.bluetooth2.DialogCallback;
import app.bluetooth2.DialogClickHandler;
import app.bluetooth2.LocationSettingsListener;
import app.bluetooth2.RenameDeviceListener;

import cache.CacheCleaner;

import java.util.HashMap;

public final class AlertDialogs {
    public AppCompatActivity activity;
    public DialogCallback callback;
    public SharedPreferences prefs;
    public CacheCleaner helper;
    public String config;

    /**
     * Each argument is stored as given, with no null check, and callback comes last in the
     * parameter list although it is second among the fields.
     */
    public AlertDialogs(AppCompatActivity activity, CacheCleaner helper, SharedPreferences prefs, String config, DialogCallback callback) {
        this.activity = activity;
        this.helper = helper;
        this.prefs = prefs;
        this.config = config;
        this.callback = callback;
    }

    public AlertDialogs(AppCompatActivity activity) {
        // Fills in the default shared preferences and a CacheCleaner built with a fixed 27, and
        // leaves config and callback null, so anything that reads those two fields through a
        // listener sees null when this constructor was used.
        this(activity, new CacheCleaner(27, activity),
                PreferenceManager.getDefaultSharedPreferences(activity), null, null);
    }

    //Vista de alerta con su título y resumen
    private View alertView(int layout, String title, CharSequence text) {
        // Inflating with a null parent drops the layout root's own layout parameters; the dialog
        // supplies the container when setView attaches the view.
        View view = LayoutInflater.from(activity).inflate(layout, null);
        ((TextView) view.findViewById(R.id.txtTituloAlerta)).setText(title);
        ((TextView) view.findViewById(R.id.txtResumenAlerta)).setText(text);
        return view;
    }

    //Las alertas con casilla no se muestran si su clave guardada es false
    public void showPermissionExplanation(String title, String text, String positive, String negative) {
        String key = "mostrarAlertaExplicacionPermisos";
        // The default of true means the alert keeps appearing until something stores false under
        // this key; the same key string goes to both button listeners along with the checkbox.
        if (!prefs.getBoolean(key, true)) return;
        View view = alertView(R.layout.alerta_casilla, title, text);
        CheckBox box = view.findViewById(R.id.chkNoMostrar);
        new AlertDialog.Builder(activity).setCancelable(false).setView(view)
                .setPositiveButton(positive, new RenameDeviceListener(this, key, box, 0))
                .setNegativeButton(negative, new RenameDeviceListener(this, key, box, 1))
                .show();
    }

    public void showPermissionLimitationsAlert() {
        // Unlike the explanation alert, this key is not handed to the listener, which gets only
        // the checkbox and code 2.
        if (!prefs.getBoolean("mostrarAlertaLimitacionesPermisos", true)) return;
        View view = alertView(R.layout.alerta_casilla, activity.getString(R.string.app_name),
                activity.getString(R.string.limitaciones_permisos));
        CheckBox box = view.findViewById(R.id.chkNoMostrar);
        new AlertDialog.Builder(activity).setCancelable(false).setView(view)
                .setPositiveButton(R.string.aceptar, new LocationSettingsListener(this, box, 2))
                .show();
    }

    public void showGpsPermissionAlert(String title, CharSequence text) {
        if (!prefs.getBoolean("mostrarAlertaPermisoGPS", true)) return;
        View view = alertView(R.layout.alerta_casilla, title, text);
        CheckBox box = view.findViewById(R.id.chkNoMostrar);
        // Codes 0 and 1 on the same listener class are the only thing that separates the activate
        // button's listener from the cancel button's.
        new AlertDialog.Builder(activity).setCancelable(false).setView(view)
                .setPositiveButton(R.string.activar, new LocationSettingsListener(this, box, 0))
                .setNegativeButton(R.string.cancelar, new LocationSettingsListener(this, box, 1))
                .show();
    }

    /**
     * There is no preference check here, so this prompt shows on every call and cannot be silenced
     * by a stored key.
     */
    public void showBluetoothPrompt(String title, String message, String positive, String negative) {
        new AlertDialog.Builder(activity).setCancelable(false).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new DialogClickHandler(this, 0))
                .setNegativeButton(negative, new DialogClickHandler(this, 1))
                .show();
    }

    public void showRenameDialog(String name, String address, TextView nameView) {
        View view = alertView(R.layout.alerta_renombrar, activity.getString(R.string.renombrar), address);
        EditText editText = view.findViewById(R.id.edtNombre);
        editText.setText(name);
        // The address rides on the field as its tag, so the save listener, which gets only the
        // field, the target TextView and code 2, can still tell which device is being renamed.
        editText.setTag(address);
        // This dialog stays cancelable, and the cancel button has no listener, so cancelling only
        // closes the dialog without touching the name.
        new AlertDialog.Builder(activity).setView(view)
                .setPositiveButton(R.string.guardar, new RenameDeviceListener(this, editText, nameView, 2))
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    public void showAnimatedAlert(String title, String text, String animation) {
        View view = alertView(R.layout.alerta, title, text);
        LottieAnimationView animationView = view.findViewById(R.id.animacionLottie);
        // Lottie's string overload loads the animation from the app's assets by file name, and
        // playback starts before the dialog is shown.
        animationView.setAnimation(animation);
        animationView.playAnimation();
        new AlertDialog.Builder(activity).setCancelable(false).setView(view)
                .setPositiveButton(R.string.aceptar, new DialogClickHandler(this, 5))
                .show();
    }
}
