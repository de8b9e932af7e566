/*
 * Runs Robolectric tests for AlertDialogs on a bare AppCompatActivity. Each test shows a dialog,
 * optionally ticks the don't-show-again box, and taps a button through support.Screens. It then
 * checks the recorded answers, the flags in dialogs.prefs and any activity that was started. The
 * answers builder records +, - and 0 for positive, negative and neutral, so "+" proves that
 * exactly one positive answer reached the callback.
 */
package alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.dialog;
import static support.Screens.dialogTexts;
import static support.Screens.tap;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bluetooth2.DialogCallback;

import dev.egl.com.intensidadbluetooth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogsTest {
    private AppCompatActivity activity;
    private AlertDialogs dialogs;
    private final StringBuilder answers = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialogs = new AlertDialogs(activity);
        dialogs.callback = new DialogCallback() {
            public void onPositive() { answers.append("+"); }
            public void onNegative() { answers.append("-"); }
            public void onNeutral() { answers.append("0"); }
        };
    }

    /**
     * Acts on whatever dialog is showing, so call it after the show method and before the tap.
     */
    private void tickDontShowAgain() {
        ((CheckBox) dialog().findViewById(R.id.chkNoMostrar)).setChecked(true);
    }

    @Test
    public void permissionExplanationIsNotShownAgainOnceTickedAndConfirmed() {
        dialogs.showPermissionExplanation("Título", "Explicación", "Pedir", "No");
        assertTrue(dialogTexts().contains("Título | Explicación"));
        tickDontShowAgain();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("+", answers.toString());
        // The default passed here is true, so reading false proves the tick was written and not
        // merely absent.
        assertFalse(dialogs.prefs.getBoolean("mostrarAlertaExplicacionPermisos", true));

        dialogs.showPermissionExplanation("Título", "Explicación", "Pedir", "No");
        // A null dialog shows that the stored flag stops the next explanation from appearing at
        // all.
        assertNull(dialog());
    }

    @Test
    public void untickedNegativeAnswerKeepsTheExplanation() {
        dialogs.showPermissionExplanation("Título", "Explicación", "Pedir", "No");
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("-", answers.toString());
        // Without the tick, the flag keeps its default, so the explanation will appear again next
        // time.
        assertTrue(dialogs.prefs.getBoolean("mostrarAlertaExplicacionPermisos", true));
        // AlertDialogs clears the callback after one answer, so a later dialog in the same test
        // reports nothing unless the callback is set again.
        assertNull(dialogs.callback);
    }

    @Test
    public void limitationsAlertStoresItsOwnKey() {
        dialogs.showPermissionLimitationsAlert();
        assertTrue(dialogTexts().contains(activity.getString(R.string.limitaciones_permisos)));
        tickDontShowAgain();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialogs.prefs.getBoolean("mostrarAlertaLimitacionesPermisos", true));
        // The GPS key still holds its default, so each alert writes only its own key.
        assertTrue(dialogs.prefs.getBoolean("mostrarAlertaPermisoGPS", true));
    }

    @Test
    public void gpsAlertOpensLocationSettings() {
        dialogs.showGpsPermissionAlert("GPS", activity.getText(R.string.aviso_gps));
        assertTrue(dialogTexts().contains("GPS | "));
        tap(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system location settings, seen as the action of the next
        // started activity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Tapping without ticking leaves this alert's flag at true.
        assertTrue(dialogs.prefs.getBoolean("mostrarAlertaPermisoGPS", true));
    }

    @Test
    public void bluetoothPromptAnswersItsCallbackOnce() {
        dialogs.showBluetoothPrompt("BT", "¿Encender?", "Sí", "No");
        assertEquals("¿Encender?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        tap(DialogInterface.BUTTON_POSITIVE);
        // The second prompt runs after the first answer has cleared the callback, so the string
        // stays a single "+".
        dialogs.showBluetoothPrompt("BT", "¿Encender?", "Sí", "No");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("+", answers.toString());
    }

    @Test
    public void renameSetsTheLabelAndTheAdapterNameButNotABlankOne() {
        // Renaming also sets the adapter name, which needs BLUETOOTH_CONNECT on Android 12 and
        // later, so the permission is granted first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        TextView label = new TextView(activity);
        dialogs.showRenameDialog("Auriculares", "00:11:22:33:44:55", label);
        assertTrue(dialogTexts().contains("00:11:22:33:44:55"));
        EditText field = dialog().findViewById(R.id.edtNombre);
        assertEquals("Auriculares", field.getText().toString());
        // Surrounding spaces are trimmed before the name is applied: " Cocina " becomes "Cocina"
        // on both the label and the adapter.
        field.setText(" Cocina ");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cocina", label.getText().toString());
        assertEquals("Cocina", BluetoothAdapter.getDefaultAdapter().getName());

        dialogs.showRenameDialog("Cocina", "00:11:22:33:44:55", label);
        ((EditText) dialog().findViewById(R.id.edtNombre)).setText("   ");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cocina", label.getText().toString());
        assertTrue(dialogTexts().contains(activity.getString(R.string.nombre_vacio)));
    }

    @Test
    public void animatedAlertShowsItsTexts() {
        // The third argument names an animation asset, and only the title and text are checked.
        dialogs.showAnimatedAlert("Aviso", "Texto", "animaciones/reiniciar.json");
        assertTrue(dialogTexts().contains("Aviso | Texto"));
    }
}
