/*
 * Settings screen. The activity hosts SettingsFragment and loads the default SharedPreferences
 * into the static preferences. When the stored anuncios flag is false, it also starts a banner and
 * consent AdManager kept in the static generarAnuncios. While building its preferences, the
 * fragment reads those statics and builds the static controladorAnunciosBilling around
 * generarAnuncios. Each option click then goes through onPreferenceClick, and a dark mode choice
 * goes through onPreferenceChange and DarkModeAlertListener. Because the managers are static,
 * onDestroy clears them only for the finishing instance that created them.
 */
package dev.egl.com.intensidadbluetooth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.google.android.material.slider.Slider;

import app.bluetooth2.DialogClickHandler;

import alerts.AlertDialogs;

import dev.egl.com.intensidadbluetooth.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import appcompat.FormateadorEtiqueta;

import java.util.List;

import banner.AdBannerView;

import cache.CacheCleaner;

import consentimiento.AyudantePeticionesConsentimiento;

import publicidad.AdManager;

import facturacion.ClienteFacturacion;

public class SettingsActivity extends AppCompatActivity {

    public FrameLayout adContainer;
    /**
     * Static so that SettingsFragment and DarkModeAlertListener can read and write it without a
     * context; it is assigned in onCreate.
     */
    public static SharedPreferences preferences;
    public static AdManager generarAnuncios;
    /**
     * Built by SettingsFragment.onCreatePreferences each time the fragment is created, so the
     * newest fragment's manager replaces any earlier one.
     */
    public static AdManager controladorAnunciosBilling;
    /**
     * true for the premium version; it keeps the last value read, and is false before any onCreate
     * has run.
     */
    public static boolean anuncios = false;
    public AyudantePeticionesConsentimiento ayudantePeticionesConsentimiento;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        CacheCleaner.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // A restored activity gets its fragment back from the fragment manager, so adding one only
        // on a fresh start avoids two stacked SettingsFragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }


        // Botón de regresar a la actividad padre, en este caso MainActivity
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Obtenemos las preferencias y el valor que almacena la versión completa del app
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        anuncios = preferences.getBoolean("anuncios", false);


        // Si no se encuentra almacenado que el usuario tenga la versión premium, entonces favor de iniciar los anuncios
        if (!anuncios) {
            // adContainer and ayudantePeticionesConsentimiento are assigned only on this path and
            // stay null for premium users; generarAnuncios, being static, keeps whatever an
            // earlier instance set until that one finishes.
            adContainer = findViewById(R.id.ad_banner_container);
            AdBannerView adBannerView = new AdBannerView(this, adContainer, 0);
            ayudantePeticionesConsentimiento = new AyudantePeticionesConsentimiento(this);
            generarAnuncios = new AdManager(this, adBannerView, null, ayudantePeticionesConsentimiento);
            generarAnuncios.iniciar();
        }

    }

    // Al dar click a regresar a la activity padre, también se destruyen las instancias de controladorAnunciosBilling y ayudantePeticionesConsentimiento
    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        if (controladorAnunciosBilling != null) {
            controladorAnunciosBilling.destruir();
        }
        if (ayudantePeticionesConsentimiento != null) {
            ayudantePeticionesConsentimiento.destruir();
        }

    }

    // Para que al invocar, cerrar, o navegar fuera de la actividad las instancias aqui marcadas, también se destruyan
    @Override
    public final void onDestroy() {

        super.onDestroy();

        // Unlike the statics cleared below, destruir runs on every destroy, including one caused
        // by a configuration change.
        if (controladorAnunciosBilling != null) {
            controladorAnunciosBilling.destruir();
        }
        if (ayudantePeticionesConsentimiento != null) {
            ayudantePeticionesConsentimiento.destruir();
        }
        // After a configuration change the new instance reads generarAnuncios while restoring its
        // fragment, and a newer instance may already have set its own managers.
        if (isFinishing() && generarAnuncios != null && generarAnuncios.actividad == this) {
            generarAnuncios = null;
        }
        if (isFinishing() && controladorAnunciosBilling != null && controladorAnunciosBilling.actividad == this) {
            controladorAnunciosBilling = null;
        }

    }

    // Listener onOptionsItemSelected cuando el usuario da click en el botón regresar en el actionBar y se llama al onBackPressed para regresar a la activity padre
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it gets the same cleanup as the system back
        // key; the super result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the settings screen from configuraciones and handles every option click plus dark
     * mode changes.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        public Preference
                opcionTiempoBusqueda,
                opcionRemoverAnuncios,
                opcionRestaurarCompra,
                opcionCalificar,
                opcionCompartir,
                opcionRecursos,
                opcionOtrasApps,
                opcionGDPR;
        /**
         * The dark mode list has both a click listener, which records the old value, and a change
         * listener, which reacts to the new one.
         */
        public ListPreference opcionModoOscuro;
        public CacheCleaner logicaDeTiendas;
        public AlertDialogs alertas;
        /**
         * Dark mode value stored before the user opens the list; the neutral button of
         * DarkModeAlertListener writes it back to undo the change.
         */
        public String modoOscuroId;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Each key looked up below must exist in configuraciones; a missing one gives null and
            // the listener call on it throws.
            setPreferencesFromResource(R.xml.configuraciones, rootKey);

            opcionTiempoBusqueda = findPreference("opcionTiempoBusqueda");
            opcionModoOscuro = (ListPreference) findPreference("opcionModoOscuro");
            opcionRemoverAnuncios = findPreference("opcionRemoverAnuncios");
            opcionRestaurarCompra = findPreference("opcionRestaurarCompra");
            opcionGDPR = findPreference("opcionGDPR");
            opcionCalificar = findPreference("opcionCalificar");
            opcionCompartir = findPreference("opcionCompartir");
            opcionRecursos = findPreference("opcionRecursos");
            opcionOtrasApps = findPreference("opcionOtrasApps");
            Preference opcionSitioWeb = findPreference("opcionSitioWeb");
            opcionTiempoBusqueda.setOnPreferenceClickListener(this);
            opcionModoOscuro.setOnPreferenceClickListener(this);
            opcionModoOscuro.setOnPreferenceChangeListener(this);
            opcionRemoverAnuncios.setOnPreferenceClickListener(this);
            opcionRestaurarCompra.setOnPreferenceClickListener(this);
            opcionGDPR.setOnPreferenceClickListener(this);
            opcionCalificar.setOnPreferenceClickListener(this);
            opcionCompartir.setOnPreferenceClickListener(this);
            opcionRecursos.setOnPreferenceClickListener(this);
            opcionOtrasApps.setOnPreferenceClickListener(this);
            opcionSitioWeb.setOnPreferenceClickListener(this);
            // Both casts require the host to be an AppCompatActivity, which SettingsActivity is.
            logicaDeTiendas = new CacheCleaner(27, (AppCompatActivity) getActivity());
            alertas = new AlertDialogs((AppCompatActivity) getActivity());
            // Assigns the outer static, wrapping the activity's current generarAnuncios (null for
            // premium users) and the GDPR option.
            controladorAnunciosBilling = new AdManager((AppCompatActivity) getActivity(), generarAnuncios, opcionGDPR);
            // Mostramos la opción de GDPR solo si aplica al usuario según el consentimiento almacenado
            if (!anuncios && generarAnuncios != null
                    && ((SharedPreferences) generarAnuncios.complemento).getInt("IABTCF_gdprApplies", 0) == 1) {
                opcionGDPR.setVisible(true);
            }
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "opcionTiempoBusqueda": {
                    // The stored search time is a seconds string that falls back to
                    // R.string.tiempo_default; it is kept on alertas so the formatter and button
                    // handlers given alertas see it.
                    alertas.config = alertas.prefs
                            .getString("opcionTiempoBusqueda",
                                    alertas.activity.getResources().getString(R.string.tiempo_default));
                    AlertDialog.Builder builder = new AlertDialog.Builder(alertas.activity);
                    View view = LayoutInflater.from(alertas.activity)
                            .inflate(R.layout.alerta_tiempo_escaner, null);
                    TextView txtTiempoBusqueda = (TextView) view.findViewById(R.id.txtTiempoBusqueda);
                    Slider slider = (Slider) view.findViewById(R.id.slider);
                    // The string must parse as a float inside the slider's range; for example "10"
                    // puts the thumb at 10.0 and shows "10 " followed by the seconds text.
                    slider.setValue(Float.parseFloat(alertas.config));
                    txtTiempoBusqueda.setText(alertas.config + " "
                            + alertas.activity.getResources().getString(R.string.segundos));
                    slider.setLabelFormatter(new FormateadorEtiqueta(alertas, slider, txtTiempoBusqueda, 28));
                    builder.setPositiveButton(alertas.activity.getResources().getString(R.string.guardar),
                            new DialogClickHandler(alertas, 9));
                    builder.setNegativeButton(alertas.activity.getResources().getString(R.string.cancelar),
                            new DialogClickHandler(alertas, 10));
                    builder.setView(view);
                    builder.show();
                    break;
                }
                case "opcionModoOscuro":
                    // Runs before the list dialog opens, because the click returns false, so this
                    // captures the value in use; "3" is taken when nothing is stored yet.
                    modoOscuroId = preferences.getString("opcionModoOscuro", "3");
                    break;
                case "opcionRemoverAnuncios":
                    // Starts the ad removal purchase through the billing manager built in
                    // onCreatePreferences.
                    controladorAnunciosBilling.comprarRemoverAnuncios();
                    break;
                case "opcionRestaurarCompra": {
                    AdManager controlador = controladorAnunciosBilling;
                    // Already premium users skip the store check and only get the recovered
                    // message at the end of this case.
                    boolean premium = ((SharedPreferences) controlador.preferencias).getBoolean("anuncios", false);
                    Object actividad = controlador.actividad;
                    if (!premium) {
                        ClienteFacturacion cliente = (ClienteFacturacion) controlador.clienteFacturacion;
                        AlertDialogs dialogos;
                        String titulo;
                        String resumen;
                        String animacion;
                        // The store is queried only with a billing client, a loaded purchase list
                        // and a ready client; any missing piece leads to the no store alert
                        // instead.
                        if (cliente != null && (List) controlador.compras != null && cliente.estaListo()) {
                            if (!((List) controlador.compras).isEmpty()) {
                                // Si no hay una compra de "remove_ads" entre las compras no se muestra nada
                                for (Object elemento : (List) controlador.compras) {
                                    Purchase purchase = (Purchase) elemento;
                                    if (purchase.getProducts().contains("remove_ads")) {
                                        controlador.procesarCompra(purchase);
                                        break;
                                    }
                                }
                                // Leaves the switch, so a non-empty list never shows the not found
                                // alert even when no purchase matched.
                                break;
                            }
                            // An empty list from a ready client means nothing to restore, so the
                            // not found alert is shown.
                            dialogos = (AlertDialogs) controlador.complemento;
                            titulo = ((AppCompatActivity) actividad).getResources().getString(R.string.titulo_compra_no_encontrada);
                            resumen = ((AppCompatActivity) actividad).getResources().getString(R.string.resumen_compra_no_encontrada);
                            animacion = "animaciones/no_encontrado.json";
                        } else {
                            dialogos = (AlertDialogs) controlador.complemento;
                            titulo = ((AppCompatActivity) actividad).getResources().getString(R.string.titulo_no_tienda);
                            resumen = ((AppCompatActivity) actividad).getResources().getString(R.string.resumen_no_tienda);
                            animacion = "animaciones/no_tienda.json";
                        }
                        dialogos.showAnimatedAlert(titulo, resumen, animacion);
                        break;
                    }
                    // Reached only when the preferences already mark the app as premium.
                    controlador.mostrarMensaje(((AppCompatActivity) actividad).getResources().getString(R.string.resumen_premium_recuperado));
                    break;
                }
                case "opcionGDPR":
                    // Reopens the consent form through the activity's ad manager.
                    generarAnuncios.mostrarFormularioConsentimiento();
                    break;
                case "opcionCalificar":
                    logicaDeTiendas.openStorePage();
                    break;
                case "opcionCompartir":
                    try {
                        // Plain-text share whose subject is the app name and whose text is the
                        // store link, offered through a chooser; any exception is ignored so the
                        // click just does nothing.
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.SUBJECT",
                                ((AppCompatActivity) logicaDeTiendas.activity).getResources().getString(R.string.app_name));
                        intent.putExtra("android.intent.extra.TEXT",
                                "https://play.google.com/store/apps/details?id=com.example.intensidadbluetooth");
                        Object actividad = logicaDeTiendas.activity;
                        ((AppCompatActivity) actividad).startActivity(Intent.createChooser(intent,
                                ((AppCompatActivity) actividad).getResources().getString(R.string.titulo_compartir)));
                    } catch (Exception ex) {
                    }
                    break;
                case "opcionRecursos": {
                    String titulo = getResources().getString(R.string.app_name);
                    // getText keeps any styling in the string resource, which getString would
                    // drop.
                    CharSequence resumen = getResources().getText(R.string.alerta_recursos);
                    AlertDialog.Builder builder = new AlertDialog.Builder(alertas.activity);
                    View view = LayoutInflater.from(alertas.activity).inflate(R.layout.alerta, null);
                    TextView txtTituloAlerta = (TextView) view.findViewById(R.id.txtTituloAlerta);
                    TextView txtResumenAlerta = (TextView) view.findViewById(R.id.txtResumenAlerta);
                    LottieAnimationView animacionLottie = (LottieAnimationView) view.findViewById(R.id.animacionLottie);
                    txtTituloAlerta.setText(titulo);
                    txtResumenAlerta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                    txtResumenAlerta.setText(resumen);
                    animacionLottie.setAnimation("animaciones/biblioteca.json");
                    animacionLottie.playAnimation();
                    // Not cancelable, so only the close button, handled with code 5, dismisses it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(alertas.activity.getResources().getString(R.string.cerrar),
                            new DialogClickHandler(alertas, 5));
                    builder.setView(view);
                    builder.show();
                    break;
                }
                case "opcionOtrasApps":
                    // Opens the link in a viewer app; if none can handle it, the exception is
                    // ignored.
                    try {
                        ((AppCompatActivity) logicaDeTiendas.activity).startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                    } catch (Exception ex) {
                    }
                    break;
                case "opcionSitioWeb":
                    // Same pattern as the previous case: a view intent whose failure is swallowed.
                    try {
                        ((AppCompatActivity) logicaDeTiendas.activity).startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://developer.example")));
                    } catch (Exception ex) {
                    }
                    break;
            }
            // false lets the preference handle its click too, so the dark mode list opens its
            // dialog
            return false;
        }

        /**
         * Only opcionModoOscuro listens here. The new value is stored; unless the user asked not
         * to be warned again, a three-button alert (DarkModeAlertListener) asks before the
         * restart that applies it.
         */
        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            // Users who chose not to be warned again restart at once; returning true still lets
            // the list store newValue, because the restart begins only after this returns.
            if (preferences.getBoolean("noAlertaModoOscuro", false)) {
                goToMain();
                return true;
            }
            // The callback is set before showing, since the handlers get alertas; codes 2, 3 and 4
            // go with the positive, negative and neutral buttons.
            alertas.callback = new DarkModeAlertListener(this);
            new AlertDialog.Builder(alertas.activity)
                    .setCancelable(false)
                    .setTitle(R.string.modo_oscuro)
                    .setMessage(R.string.aviso_modo_oscuro)
                    .setPositiveButton(R.string.reiniciar, new DialogClickHandler(alertas, 2))
                    .setNegativeButton(R.string.no_volver_a_mostrar, new DialogClickHandler(alertas, 3))
                    .setNeutralButton(R.string.cancelar, new DialogClickHandler(alertas, 4))
                    .show();
            return true;
        }

        public final void goToMain() {
            try {
                // Starts MainActivity and then finishAffinity closes this task's activities, so
                // only the fresh MainActivity remains; any failure, such as a detached fragment,
                // is ignored.
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                getActivity().finishAffinity();
            } catch (Exception ex) {
            }
        }

    }
}
