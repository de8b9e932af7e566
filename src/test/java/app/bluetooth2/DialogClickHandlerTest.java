/*
 * Runs Robolectric tests for DialogClickHandler, which acts on an AlertDialogs holder according to
 * an action number. The handler is called directly with a null dialog and button 0, which shows
 * that it reads neither. Actions 0 to 4 answer the stored callback. Actions 6, 7, 9 and 14 show an
 * alert, write preferences or open the store page.
 */
package app.bluetooth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.dialogTexts;
import static support.Screens.tap;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import alerts.AlertDialogs;

import dev.egl.com.intensidadbluetooth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogClickHandlerTest {
    private AppCompatActivity activity;
    private AlertDialogs holder;
    private final StringBuilder answers = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        holder = new AlertDialogs(activity);
    }

    /**
     * Each action gets a fresh callback. The second click comes after the handler has cleared it,
     * so that click must do nothing: no second answer and no crash.
     */
    private void answer(int action) {
        holder.callback = new DialogCallback() {
            public void onPositive() { answers.append("+"); }
            public void onNegative() { answers.append("-"); }
            public void onNeutral() { answers.append("0"); }
        };
        new DialogClickHandler(holder, action).onClick(null, 0);
        assertNull(holder.callback);
        new DialogClickHandler(holder, action).onClick(null, 0);
    }

    @Test
    public void dialogAnswersFireTheStoredCallbackOnce() {
        for (int action = 0; action <= 4; action++) answer(action);
        // Actions 0 and 2 answer positive, 1 and 3 negative and 4 neutral, one character each,
        // with nothing extra from the repeated clicks.
        assertEquals("+-+-0", answers.toString());
    }

    @Test
    public void rateStoresNoThanksAndOpensTheStorePage() {
        new DialogClickHandler(holder, 7).onClick(null, 0);
        assertTrue(holder.prefs.getBoolean("noGracias", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The link is matched only by its ending, details?id= plus this app's package name.
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));
    }

    @Test
    public void searchTimeAndNoThanksAreStored() {
        holder.config = "12";
        new DialogClickHandler(holder, 9).onClick(null, 0);
        // The default "5" differs from "12", so the assertion proves action 9 really wrote
        // holder.config.
        assertEquals("12", holder.prefs.getString("opcionTiempoBusqueda", "5"));
        new DialogClickHandler(holder, 14).onClick(null, 0);
        assertTrue(holder.prefs.getBoolean("noGracias", false));
        // Unlike confirming the sorry alert, action 14 leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sorryAlertFinishesTheApp() {
        new DialogClickHandler(holder, 6).onClick(null, 0);
        assertTrue(dialogTexts().contains(activity.getString(R.string.titulo_lo_sentimos)));
        // Confirming the sorry alert finishes the activity.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
