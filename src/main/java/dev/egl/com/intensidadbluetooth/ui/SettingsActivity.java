package dev.egl.com.intensidadbluetooth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentHostCallback;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import content.ContextCompat;
import contentapi.ActivityStarter;

import preferencias.OnPreferenceChangeListener;
import preferencias.OnPreferenceClickListener;
import preferencias.PreferenceFragmentCompat;
import preferencias.PreferenceGroupAdapter;
import preferencias.PreferenceInflater;
import preferencias.PrefsNameProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.ads.ActionBar;
import com.google.android.gms.internal.ads.AlertDialogBuilder;
import com.google.android.material.slider.Slider;

import app.bluetooth2.DialogClickHandler;

import alerts.AlertDialogs;

import dev.egl.com.intensidadbluetooth.R;

import appcompat.AppCompatActivity;
import appcompat.FormateadorEtiqueta;

import java.util.List;

import banner.AdBannerView;

import tiendas.LogicaDeTiendas;

import consentimiento.AyudantePeticionesConsentimiento;

import publicidad.AdManager;

import facturacion.ClienteFacturacion;

/**
 * Hosts SettingsFragment. The static fields below are shared with the fragment and with
 * DarkModeAlertListener, so they outlive any one instance of this activity.
 */
public class SettingsActivity extends AppCompatActivity {

    public FrameLayout adContainer;
    public static SharedPreferences preferences;
    public static AdManager generarAnuncios;
    public static AdManager controladorAnunciosBilling;
    public static boolean anuncios = false;
    public AyudantePeticionesConsentimiento ayudantePeticionesConsentimiento;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so whatever it prepares is in place before restored
        // fragments are created.
        LogicaDeTiendas.prepararActividad(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // Only a fresh start adds the fragment; on recreation the fragment manager restores the
        // existing one, and replacing it again would build a second SettingsFragment.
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
        preferences = getSharedPreferences(PrefsNameProvider.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
        // A missing key reads as false, so ads run unless premium was stored.
        anuncios = preferences.getBoolean("anuncios", false);


        // Si no se encuentra almacenado que el usuario tenga la versión premium, entonces favor de iniciar los anuncios
        if (!anuncios) {
            // adContainer and ayudantePeticionesConsentimiento are assigned only on this path and
            // stay null for premium users; generarAnuncios, being static, keeps whatever an
            // earlier instance set.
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
        // Back navigation releases both helpers. onDestroy releases controladorAnunciosBilling
        // too, so its destruir can run twice when leaving by back.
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

        if (controladorAnunciosBilling != null) {
            controladorAnunciosBilling.destruir();
        }

    }

    // Listener onOptionsItemSelected cuando el usuario da click en el botón regresar en el actionBar y se llama al onBackPressed para regresar a la activity padre
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so the same cleanup runs, then still falls
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the settings screen by hand and handles every option click plus dark mode changes.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements OnPreferenceClickListener, OnPreferenceChangeListener {
        public Preference
                opcionTiempoBusqueda,
                opcionRemoverAnuncios,
                opcionRestaurarCompra,
                opcionCalificar,
                opcionCompartir,
                opcionRecursos,
                opcionOtrasApps,
                opcionGDPR;
        public ListPreference opcionModoOscuro;
        public LogicaDeTiendas logicaDeTiendas;
        public AlertDialogs alertas;
        public String modoOscuroId;

        @Override
        public final void onCreatePreferences(String rootKey) {
            PrefsNameProvider preferenceManager0 = this.mPreferenceManager;
            if (preferenceManager0 == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context context = requireContext();
            // While mNoCommit is true, writes made during inflation collect in one editor, which
            // is applied once afterwards instead of on every preference.
            preferenceManager0.mNoCommit = true;
            // Inflamos la jerarquía de preferencias a partir del XML de configuraciones
            PreferenceInflater preferenceInflater = new PreferenceInflater(context, preferenceManager0);
            XmlResourceParser parser = context.getResources().getXml(R.xml.configuraciones);
            PreferenceGroup inflado;
            try {
                inflado = preferenceInflater.inflate(parser);
            } finally {
                // Closed in finally so the parser is released even if inflation throws.
                parser.close();
            }
            PreferenceScreen preferenceScreen = (PreferenceScreen) inflado;
            preferenceScreen.onAttachedToHierarchy(preferenceManager0);
            SharedPreferences.Editor editor = preferenceManager0.mEditor;
            if (editor != null) {
                editor.apply();
            }
            preferenceManager0.mNoCommit = false;
            Preference preference = preferenceScreen;
            // A rootKey selects a nested screen. An unknown key gives null, which also fails the
            // instanceof check and throws.
            if (rootKey != null) {
                Preference preference2 = preferenceScreen.findPreference(rootKey);
                boolean b = preference2 instanceof PreferenceScreen;
                preference = preference2;
                if (!b) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                }
            }
            PreferenceScreen preferenceScreen2 = (PreferenceScreen) preference;
            PrefsNameProvider preferenceManager = this.mPreferenceManager;
            PreferenceGroup preferenceScreen3 = preferenceManager.mPreferenceScreen;
            boolean changed = false;
            // The old screen is detached and replaced only when it differs; an identical screen
            // leaves changed false and nothing is rebound.
            if (preferenceScreen2 != preferenceScreen3) {
                if (preferenceScreen3 != null) {
                    preferenceScreen3.onDetached();
                }
                preferenceManager.mPreferenceScreen = (PreferenceScreen) preferenceScreen2;
                changed = true;
            }
            if (changed && preferenceScreen2 != null) {
                this.mHavePrefs = true;
                // Before mInitDone only mHavePrefs is set. The hasMessages check keeps at most one
                // pending message 1.
                if (this.mInitDone && !this.mHandler.hasMessages(1)) {
                    this.mHandler.obtainMessage(1).sendToTarget();
                }
            }

            // Every key must exist in configuraciones: findPreference returns null for a missing
            // key and the listener assignments below would throw. opcionModoOscuro must inflate as
            // a ListPreference for the cast.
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
            opcionTiempoBusqueda.mOnClickListener = this;
            opcionModoOscuro.mOnClickListener = this;
            opcionModoOscuro.mOnChangeListener = this;
            opcionRemoverAnuncios.mOnClickListener = this;
            opcionRestaurarCompra.mOnClickListener = this;
            opcionGDPR.mOnClickListener = this;
            opcionCalificar.mOnClickListener = this;
            opcionCompartir.mOnClickListener = this;
            opcionRecursos.mOnClickListener = this;
            opcionOtrasApps.mOnClickListener = this;
            opcionSitioWeb.mOnClickListener = this;
            logicaDeTiendas = new LogicaDeTiendas(27, (AppCompatActivity) getActivity());
            alertas = new AlertDialogs((AppCompatActivity) getActivity());
            // Reads the static generarAnuncios, which can be null if ads were never started in
            // this process, hence the null test below.
            controladorAnunciosBilling = new AdManager((AppCompatActivity) getActivity(), generarAnuncios, opcionGDPR);
            // Mostramos la opción de GDPR solo si aplica al usuario según el consentimiento almacenado
            if (!anuncios && generarAnuncios != null
                    && ((SharedPreferences) generarAnuncios.complemento).getInt("IABTCF_gdprApplies", 0) == 1) {
                if (!opcionGDPR.mVisible) {
                    opcionGDPR.mVisible = true;
                    // mVisible is set directly, so the adapter is told by hand: dropping any
                    // pending sync and reposting it leaves exactly one resync queued.
                    PreferenceGroupAdapter adapter = opcionGDPR.mListener;
                    if (adapter != null) {
                        Handler handler = adapter.mHandler;
                        Runnable syncRunnable = adapter.mSyncRunnable;
                        handler.removeCallbacks(syncRunnable);
                        handler.post(syncRunnable);
                    }
                }
            }
        }

        @Override
        public final void onPreferenceClick(Preference preference) {
            // Keys are the ones registered in onCreatePreferences; any other key falls through
            // with no effect.
            switch (preference.mKey) {
                case "opcionTiempoBusqueda": {
                    // The search time is stored as a string of seconds and parsed as a float for
                    // the slider; a non-numeric stored value throws NumberFormatException.
                    alertas.valor = ((SharedPreferences) alertas.preferencias)
                            .getString("opcionTiempoBusqueda",
                                    ((AppCompatActivity) alertas.actividad).getResources().getString(R.string.tiempo_default));
                    AlertDialogBuilder builder = new AlertDialogBuilder((AppCompatActivity) alertas.actividad);
                    View view = LayoutInflater.from((AppCompatActivity) alertas.actividad)
                            .inflate(R.layout.alerta_tiempo_escaner, null);
                    TextView txtTiempoBusqueda = (TextView) view.findViewById(R.id.txtTiempoBusqueda);
                    Slider slider = (Slider) view.findViewById(R.id.slider);
                    slider.setValue(Float.parseFloat((String) alertas.valor));
                    txtTiempoBusqueda.setText((String) alertas.valor + " "
                            + ((AppCompatActivity) alertas.actividad).getResources().getString(R.string.segundos));
                    slider.setLabelFormatter(new FormateadorEtiqueta(alertas, slider, txtTiempoBusqueda, 28));
                    builder.setPositiveButton(((AppCompatActivity) alertas.actividad).getResources().getString(R.string.guardar),
                            new DialogClickHandler(alertas, 9));
                    builder.setNegativeButton(((AppCompatActivity) alertas.actividad).getResources().getString(R.string.cancelar),
                            new DialogClickHandler(alertas, 10));
                    builder.setView(view);
                    builder.show();
                    break;
                }
                case "opcionModoOscuro":
                    // Keeps the value from before the change (default "3") so
                    // DarkModeAlertListener.onNeutral can put it back.
                    modoOscuroId = preferences.getString("opcionModoOscuro", "3");
                    break;
                case "opcionRemoverAnuncios":
                    controladorAnunciosBilling.comprarRemoverAnuncios();
                    break;
                case "opcionRestaurarCompra": {
                    AdManager controlador = controladorAnunciosBilling;
                    // Already premium: only a confirmation message, no billing query.
                    boolean premium = ((SharedPreferences) controlador.preferencias).getBoolean("anuncios", false);
                    Object actividad = controlador.actividad;
                    if (!premium) {
                        ClienteFacturacion cliente = (ClienteFacturacion) controlador.clienteFacturacion;
                        AlertDialogs dialogos;
                        String titulo;
                        String resumen;
                        String animacion;
                        // No billing client, no purchase list or a client that is not ready all
                        // lead to the "no store" alert.
                        if (cliente != null && (List) controlador.compras != null && cliente.estaListo()) {
                            // With purchases present, the first one containing remove_ads is
                            // processed.
                            if (!((List) controlador.compras).isEmpty()) {
                                // Si no hay una compra de "remove_ads" entre las compras no se muestra nada
                                for (Object elemento : (List) controlador.compras) {
                                    Purchase purchase = (Purchase) elemento;
                                    if (purchase.getProducts().contains("remove_ads")) {
                                        controlador.procesarCompra(purchase);
                                        break;
                                    }
                                }
                                // Leaves the switch even when no remove_ads purchase matched, so
                                // the not-found alert shows only for an empty list.
                                break;
                            }
                            // Store reachable but no purchases at all.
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
                        dialogos.mostrarAlerta(titulo, resumen, animacion);
                        break;
                    }
                    controlador.mostrarMensaje(((AppCompatActivity) actividad).getResources().getString(R.string.resumen_premium_recuperado));
                    break;
                }
                case "opcionGDPR":
                    generarAnuncios.mostrarFormularioConsentimiento();
                    break;
                case "opcionCalificar":
                    logicaDeTiendas.calificar();
                    break;
                case "opcionCompartir":
                    // Failures such as no app able to handle the intent are swallowed; the click
                    // then does nothing.
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.SUBJECT",
                                ((AppCompatActivity) logicaDeTiendas.actividad).getResources().getString(R.string.app_name));
                        intent.putExtra("android.intent.extra.TEXT",
                                "https://play.google.com/store/apps/details?id=com.example.intensidadbluetooth");
                        Object actividad = logicaDeTiendas.actividad;
                        ((AppCompatActivity) actividad).startActivity(Intent.createChooser(intent,
                                ((AppCompatActivity) actividad).getResources().getString(R.string.titulo_compartir)));
                    } catch (Exception ex) {
                    }
                    break;
                case "opcionRecursos": {
                    String titulo = getResources().getString(R.string.app_name);
                    CharSequence resumen = getResources().getText(R.string.alerta_recursos);
                    AlertDialogBuilder builder = new AlertDialogBuilder((AppCompatActivity) alertas.actividad);
                    View view = LayoutInflater.from((AppCompatActivity) alertas.actividad).inflate(R.layout.alerta, null);
                    TextView txtTituloAlerta = (TextView) view.findViewById(R.id.txtTituloAlerta);
                    TextView txtResumenAlerta = (TextView) view.findViewById(R.id.txtResumenAlerta);
                    LottieAnimationView animacionLottie = (LottieAnimationView) view.findViewById(R.id.animacionLottie);
                    txtTituloAlerta.setText(titulo);
                    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the summary is 14sp.
                    txtResumenAlerta.setTextSize(2, 14.0F);
                    txtResumenAlerta.setText(resumen);
                    animacionLottie.setAnimation("animaciones/biblioteca.json");
                    animacionLottie.playAnimation();
                    builder.prepararDialogo();
                    builder.setPositiveButton(((AppCompatActivity) alertas.actividad).getResources().getString(R.string.cerrar),
                            new DialogClickHandler(alertas, 5));
                    builder.setView(view);
                    builder.show();
                    break;
                }
                case "opcionOtrasApps":
                    // As with sharing, a failure to open the link is ignored.
                    try {
                        ((AppCompatActivity) logicaDeTiendas.actividad).startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                    } catch (Exception ex) {
                    }
                    break;
                case "opcionSitioWeb":
                    try {
                        ((AppCompatActivity) logicaDeTiendas.actividad).startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://developer.example")));
                    } catch (Exception ex) {
                    }
                    break;
            }
        }

        /**
         * Starts MainActivity and then finishAffinity closes every activity in this task, so the
         * app resumes from a fresh main screen. If the fragment is detached the exception is
         * caught and nothing happens.
         */
        public final void goToMain() {
            try {
                Intent i = new Intent(getActivity(), MainActivity.class);
                FragmentHostCallback host = this.mHost;
                if (host == null) {
                    throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                }
                Object obj = ContextCompat.sLock;
                ActivityStarter.startActivity(host.mContext, i, null);
                getActivity().finishAffinity();
            } catch (Exception ex) {
            }
        }

    }
}
