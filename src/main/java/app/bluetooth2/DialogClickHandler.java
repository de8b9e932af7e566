package app.bluetooth2;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;

import dev.egl.com.intensidadbluetooth.R;

import alerts.AlertDialogs;

/**
 * Multi-purpose click handler for {@link alerts.AlertDialogs} dialogs.
 *
 * <p>The {@link #action} integer selects the behaviour at runtime:
 * <ul>
 *   <li>{@code 0}/{@code 2}                  – fires the positive callback and clears it.</li>
 *   <li>{@code 1}/{@code 3}                  – fires the negative callback and clears it.</li>
 *   <li>{@code 4}                            – fires the neutral callback and clears it.</li>
 *   <li>{@code 5}/{@code 8}/{@code 10}–{@code 13}/{@code 15} – no-op.</li>
 *   <li>{@code 6}                            – shows the "lo sentimos" alert; its accept button uses action {@code 16}.</li>
 *   <li>{@code 7}                            – stores "noGracias" and calls {@link cache.CacheCleaner#openStorePage}.</li>
 *   <li>{@code 9}                            – stores the selected search time option.</li>
 *   <li>{@code 14}                           – stores "noGracias".</li>
 *   <li>any other value (default)            – finishes the app affinity.</li>
 * </ul>
 */

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int action;
    public final AlertDialogs holder;

    public DialogClickHandler(AlertDialogs holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cases 0 to 4 clear holder.callback after firing, so a stored callback runs at most once.
        // A null callback is skipped, but the field is still cleared.
        switch (action) {
            case 0: {
                DialogCallback cb = holder.callback;
                if (cb != null) cb.onPositive();
                holder.callback = null;
                break;
            }
            case 1: {
                DialogCallback cb = holder.callback;
                if (cb != null) cb.onNegative();
                holder.callback = null;
                break;
            }
            case 2: {
                DialogCallback cb = holder.callback;
                if (cb != null) cb.onPositive();
                holder.callback = null;
                break;
            }
            case 3: {
                DialogCallback cb = holder.callback;
                if (cb != null) cb.onNegative();
                holder.callback = null;
                break;
            }
            case 4: {
                DialogCallback cb = holder.callback;
                if (cb != null) cb.onNeutral();
                holder.callback = null;
                break;
            }
            case 7: {
                // commit() writes synchronously, so the flag is stored before openStorePage runs.
                holder.prefs.edit().putBoolean("noGracias", true).commit();
                holder.helper.openStorePage();
                break;
            }
            case 9: {
                // There is no break here: control falls into case 8 and stops there, so action 9
                // only stores the option.
                holder.prefs.edit().putString("opcionTiempoBusqueda", holder.config).apply();
            }
            case 8: {
                break;
            }
            case 14: {
                // There is no break here: control falls into cases 10 to 13 and stops, so action
                // 14 only stores the flag.
                holder.prefs.edit().putBoolean("noGracias", true).commit();
            }
            case 10:
            case 11:
            case 12:
            case 13: {
                break;
            }
            // This branch sits before case 6 but is reached only by values with no case, such as
            // 16. Any exception from finishAffinity is swallowed.
            default: {
                try {
                    holder.activity.finishAffinity();
                } catch (Exception ignored) { }
                break;
            }
            case 6: {
                String titulo = holder.activity.getResources().getString(R.string.titulo_lo_sentimos);
                String descripcion = holder.activity.getResources().getString(R.string.resumen_lo_sentimos);

                AlertDialog.Builder alerta = new AlertDialog.Builder(holder.activity);
                View view = LayoutInflater.from(holder.activity).inflate(R.layout.alerta, null);

                TextView txtTituloAlerta = view.findViewById(R.id.txtTituloAlerta);
                TextView txtResumenAlerta = view.findViewById(R.id.txtResumenAlerta);
                LottieAnimationView animLottie = view.findViewById(R.id.animacionLottie);

                animLottie.setAnimation("animaciones/triste.json");
                animLottie.playAnimation();

                txtTituloAlerta.setText(titulo);
                txtResumenAlerta.setText(descripcion);

                alerta.setCancelable(false);
                // Action 16 has no case, so the accept button takes the default branch and
                // finishes the affinity.
                alerta.setPositiveButton(holder.activity.getResources().getString(R.string.aceptar), new DialogClickHandler(holder, 16));
                alerta.setView(view);
                alerta.show();
                break;
            }
            case 15: {
                break;
            }
            case 5: {
                break;
            }
        }
    }
}
