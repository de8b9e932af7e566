package alerts;

import a.e_2;

import a3.d_2;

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

import androidx.appcompat.widget.q0_2;
import androidx.appcompat.widget.w_2;
import androidx.cardview.widget.CardView;

import preferences.PrefsNameProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.internal.ads.ui1;
import com.google.android.gms.internal.ads.xm0;
import com.google.android.gms.internal.play_billing.n2_2;

import d3.i_2;
import d3.l_2;
import d3.n_2;

import dev.egl.com.intensidadbluetooth.R;

import f.h_2;
import f.o_2;

import app.bluetooth2.DialogClickHandler;
import app.bluetooth2.LocationSettingsListener;
import app.bluetooth2.RenameDeviceListener;

import util.CacheCleaner;

import java.util.HashMap;

import k4.f_2;

import alerts.a_2;

public final class AlertDialogs {
    public Object activity;
    public Object settings;
    public Object prefs;
    public Object helper;
    public Object config;

    public AlertDialogs(int i){
        // Only 5 assigns a field here; any other value returns at once and leaves every field
        // null.
        if (i != 5) {
            return;
        }
        this.settings = y4.a_2.b;
    }

    /**
     * Each argument is stored as given, with no null check, and settings comes last in the
     * parameter list although it is second among the fields.
     */
    public AlertDialogs(Object activity, Object helper, Object prefs, Object config, Object settings) {
        this.activity = activity;
        this.helper = helper;
        this.prefs = prefs;
        this.config = config;
        this.settings = settings;
    }

    /**
     * This overload always throws and never reads its argument.
     */
    public AlertDialogs(AppCompatActivityPlaceholder unused) {
        throw new UnsupportedOperationException();
    }
}
