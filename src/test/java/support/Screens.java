/*
 * Reads a screen or its dialog as one text and presses dialog buttons. All of it acts on
 * Robolectric's current state, so callers idle the main looper first when earlier actions posted
 * work. dialogTexts and tap need a showing dialog, since dialog() returns null otherwise.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

/** Reads and taps what a screen or its latest dialog shows, as a user would. */
public final class Screens {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every visible text under the view, in order, one string. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text is followed by " | " and empty texts add nothing, so labels A and B give
            // "A | B | ".
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none; the cast fails if the latest dialog is not an
        // androidx AlertDialog.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static String dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** Taps a button of the latest dialog (DialogInterface.BUTTON_*). */
    public static void tap(int which) {
        dialog().getButton(which).performClick();
        // Idles so that the click's effects, such as a dismissal or a new dialog, are visible to
        // the next read.
        idle();
    }
}
