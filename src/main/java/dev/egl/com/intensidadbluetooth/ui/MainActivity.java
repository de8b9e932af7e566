/*
 * Runs the main screen of a Bluetooth scanning app: it wires the buttons, device list and
 * animation, checks runtime permissions, then starts a timed scan through BluetoothHelper and a
 * ScanCountdownTimer. Control passes from onCreate or a scan tap into checkPermissions. That
 * method either scans at once, shows an explanation dialog, or asks the system and resumes in
 * onRequestPermissionsResult. The shared AlertDialogs instance has a callback field, which
 * checkPermissions and showEnableBluetoothDialog each assign before showing their dialog.
 * scanTimer is the single live countdown: it is cancelled before a new scan and on back press or
 * destroy, along with stopping and releasing the Bluetooth helper, while onStop trims the cache
 * directory.
 */
package dev.egl.com.intensidadbluetooth.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import dev.egl.com.intensidadbluetooth.R;

import callbacks.ResultCallback;

import listeners.SettingsDialogListener;

import app.bluetooth.DeviceAdapter;
import app.bluetooth.MainActivityCallback;
import app.bluetooth.ScanCountdownTimer;

import app.bluetooth2.BluetoothHelper;
import app.bluetooth2.DialogClickHandler;

import alerts.AlertDialogs;

import java.io.File;

import banner.AdBannerView;

import cache.CacheCleaner;

import publicidad.AdManager;

/**
 * Acts as the click listener for the scan, help and devices buttons and the scan animation, so all
 * of those taps go through onClick and are told apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int DEFAULT_STATE = 0;

    // --- INTERACCION CON ELEMENTOS DE LA IU ---

    public LinearLayout devicesButton;
    public LinearLayout scanButton;
    public LinearLayout helpButton;
    public TextView devicesText;
    public TextView scanText;
    public LottieAnimationView scanAnimation;
    public FrameLayout adContainer;
    /**
     * startScan sets this list to GONE at the start of each scan.
     */
    public RecyclerView deviceList;
    public SwipeRefreshLayout swipeRefresh;

    // --- OTROS ---

    public AlertDialogs dialogs;
    /**
     * Its activity field supplies the cache directory that onStop measures and may delete.
     */
    public CacheCleaner cacheCleaner;
    /**
     * Reports Bluetooth and location state and runs the scan for a given number of milliseconds;
     * it is stopped and released on back press and in onDestroy.
     */
    public BluetoothHelper bluetoothManager;
    public AdManager adManager;
    public DeviceAdapter deviceAdapter;
    public SharedPreferences preferences;
    /**
     * Registered in onCreate with a ResultCallback built with code 23; onOptionsItemSelected
     * launches SettingsActivity through it.
     */
    public ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Registered in onCreate with a ResultCallback built with code 25.
     */
    public ActivityResultLauncher<Intent> enableBluetoothLauncher;

    // Duración del escaneo en milisegundos (5 segundos por defecto)
    public int scanDurationMs = 0;
    // Temporizador para controlar el tiempo de escaneo
    public CountDownTimer scanTimer = null;

    /**
     * Mirrors the "anuncios" preference, which defaults to false; the banner, AdManager and rating
     * prompt are set up only while it is false.
     */
    public boolean adsEnabled = false;

    /**
     * Llamado al iniciar la aplicación. Inicializa componentes y configura el escaneo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, so whatever CacheCleaner.init prepares is in place before
        // the activity's own creation runs.
        CacheCleaner.init(this);

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_main);

        // Obtener referencias a componentes de la IU
        devicesButton = findViewById(R.id.btnDispositivos);
        scanButton = findViewById(R.id.btnEscanear);
        helpButton = findViewById(R.id.btnAyuda);
        scanText = findViewById(R.id.txtEscanear);
        devicesText = findViewById(R.id.txtDispositivos);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        deviceList = findViewById(R.id.rvDispositivos);
        scanAnimation = findViewById(R.id.animacionEscanear);

        // Configurar componentes
        cacheCleaner = new CacheCleaner(27, this);
        bluetoothManager = new BluetoothHelper(this);
        dialogs = new AlertDialogs(this);

        // Configurar escuchadores de eventos para los botones
        devicesButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        scanAnimation.setOnClickListener(this);

        // Actualizar el texto del botón de dispositivos
        devicesText.setText(getResources().getString(R.string.encontrados) + " (0)");

        // Configurar el RecyclerView para dispositivos Bluetooth
        deviceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Obtener preferencias compartidas
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Leer la preferencia de anuncios
        adsEnabled = preferences.getBoolean("anuncios", false);

        if (!adsEnabled) {
            // adContainer is assigned only on this branch, so it stays null when "anuncios" is
            // true.
            adContainer = (FrameLayout) findViewById(R.id.ad_banner_container);
            AdBannerView adContainerView = new AdBannerView(this, adContainer);
            adManager = new AdManager(this, adContainerView, null, null);
            adManager.iniciar();

            // Mostrar la invitación a calificar cada 5 inicios, salvo si el usuario la rechazó
            AppCompatActivity dialogActivity = dialogs.activity;
            SharedPreferences dialogPreferences = dialogs.prefs;
            // Counts launches in dialogs.prefs; the incremented value is committed synchronously
            // before the check, so it is saved even when no dialog appears.
            int ratingCounter = dialogPreferences.getInt("contadorCalificar", 0);
            boolean noThanks = dialogPreferences.getBoolean("noGracias", false);
            int newRatingCounter = ratingCounter + 1;
            dialogPreferences.edit().putInt("contadorCalificar", newRatingCounter).commit();
            // Example: a stored 4 becomes 5, and 5 % 5 is 0, so the counter is reset to 0 and the
            // dialog shows; the next four launches store 1 to 4. With "noGracias" true the counter
            // keeps rising, is never reset, and no dialog appears.
            if (newRatingCounter % 5 == 0 && newRatingCounter != 0 && !noThanks) {
                dialogPreferences.edit().putInt("contadorCalificar", 0).commit();
                // Builds the rating dialog from the alerta layout; setCancelable(false) stops back
                // presses and outside touches from closing it, leaving only its three buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
                View alertView = LayoutInflater.from(dialogActivity).inflate(R.layout.alerta, null);
                TextView titleText = (TextView) alertView.findViewById(R.id.txtTituloAlerta);
                TextView summaryText = (TextView) alertView.findViewById(R.id.txtResumenAlerta);
                LottieAnimationView alertAnimation = (LottieAnimationView) alertView.findViewById(R.id.animacionLottie);
                titleText.setText(dialogActivity.getResources().getString(R.string.app_name));
                summaryText.setText(dialogActivity.getResources().getString(R.string.resumen_calificar));
                alertAnimation.setAnimation("animaciones/calificar.json");
                alertAnimation.playAnimation();
                builder.setCancelable(false);
                // Each of the three buttons gets a DialogClickHandler bound to dialogs, with its
                // own code: 7, 13 and 14.
                builder.setPositiveButton(dialogActivity.getResources().getString(R.string.calificar),
                        new DialogClickHandler(dialogs, 7));
                builder.setNegativeButton(dialogActivity.getResources().getString(R.string.recordarme),
                        new DialogClickHandler(dialogs, 13));
                // Tercer botón "No, gracias"
                String noThanksText = dialogActivity.getResources().getString(R.string.no_gracias);
                DialogClickHandler noThanksListener = new DialogClickHandler(dialogs, 14);
                builder.setNeutralButton(noThanksText, noThanksListener);
                builder.setView(alertView);
                builder.show();
            }
        }

        // Configurar el listener para el SwipeRefreshLayout
        swipeRefresh.setOnRefreshListener(new MainActivityCallback(this));
        // Configurar si el SwipeRefreshLayout está habilitado
        swipeRefresh.setEnabled(preferences.getBoolean("opcionSwipe", true));

        // Configurar lanzadores de resultados
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ResultCallback(23, this));

        // Both launchers are registered inside onCreate because AndroidX requires
        // registerForActivityResult to be called before the activity reaches STARTED; registering
        // later throws.
        enableBluetoothLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ResultCallback(25, this));

        // Comprobar permisos y estado GPS
        checkPermissions();
    }

    /**
     * Comprueba si los permisos de Bluetooth y ubicación están concedidos.
     */
    public void checkPermissions() {

        // Android 12 (API 31) made BLUETOOTH_CONNECT and BLUETOOTH_SCAN runtime permissions, so
        // from that version four permissions are checked instead of the two location ones.
        boolean theVersionIsAndroid12OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        boolean anyPermissionIsDenied;

        // Comprobar si todos los permisos requeridos están concedidos
        if (theVersionIsAndroid12OrLater) {
            // The OR chain short-circuits, so the result becomes true at the first permission that
            // is not granted. For example, with coarse location granted and fine location denied,
            // the check stops at fine location.
            anyPermissionIsDenied =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                            != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                            != PackageManager.PERMISSION_GRANTED;
        }
        else {
            anyPermissionIsDenied =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED;
        }

        // Todos los permisos están concedidos
        if (!anyPermissionIsDenied) {
            // With everything granted, the GPS warning is shown first and the scan starts at once,
            // skipping the rationale and the request.
            showGpsWarning();
            startScan();
            return;
        }

        // Comprobar si se necesita explicación (shouldShowRequestPermissionRationale)
        boolean shouldShowExplanation = false;
        // shouldShowRequestPermissionRationale is true for a permission the user refused without
        // choosing not to be asked again, so one such permission is enough to show the
        // explanation.
        if (theVersionIsAndroid12OrLater) {
            shouldShowExplanation =
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    || shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)
                    || shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN);
        }
        else {
            shouldShowExplanation =
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // --- Mostrar explicación de permisos si es necesario ---
        if (shouldShowExplanation) {

            // Configurar acciones al aceptar o rechazar la explicación
            dialogs.callback = new SettingsDialogListener(23, this);

            // Textos por defecto
            String explanationText = getResources().getString(R.string.aviso_solicitar_permisos);
            // Texto específico para Android 12 o superior
            if (theVersionIsAndroid12OrLater) {
                // Android 12 and later get their own explanation string,
                // aviso_solicitar_permisos_12.
                explanationText = getResources().getString(R.string.aviso_solicitar_permisos_12);
            }

            // Mostrar mensaje explicativo
            dialogs.showPermissionExplanation(
                    getResources().getString(R.string.app_name),
                    explanationText,
                    getResources().getString(R.string.solicitar_permisos),
                    getResources().getString(R.string.no_gracias));

            // --- Mostrar alerta de limitaciones ---
            if (!preferences.getBoolean("mostrarAlertaExplicacionPermisos", true)) {
                // When "mostrarAlertaExplicacionPermisos" is false, the idle animation and the
                // limitations alert are shown right after the explanation; with its default of
                // true, only the explanation appears.
                showIdleState();
                dialogs.showPermissionLimitationsAlert();
            }

            // Returns without requesting, so whatever follows the explanation depends on the
            // SettingsDialogListener placed in dialogs.callback.
            return;
        }

        // Solicitar permisos directamente si no se necesita explicación
        if (theVersionIsAndroid12OrLater) {
            // Request code 1 is matched in onRequestPermissionsResult, which reads grantResults by
            // position, so this order (coarse, fine, connect, scan) must stay in step with the
            // indexes checked there.
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
            }, 1);
        }
        else {
            // Before Android 12 only the two location permissions are requested, filling
            // grantResults indexes 0 and 1.
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION }, 1);
        }
    }

    /**
     * Método auxiliar para comprobar y mostrar advertencia si el GPS está desactivado
     * y la versión de Android es Android 10 o superior
     */
    public void showGpsWarning() {
        // Warns only from Android 10 (API 29) and only when isLocationEnabled reports false; on
        // older versions no warning is shown, whatever the location state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !bluetoothManager.isLocationEnabled()) {
            dialogs.showGpsPermissionAlert(
                    getResources().getString(R.string.app_name),
                    getResources().getText(R.string.aviso_gps));
        }
    }

    /**
     * Método auxiliar para establecer el estado en reposo cuando no se puede escanear.
     */
    public void showIdleState() {
        // Leaves the screen alone when the adapter already holds devices, so a failed permission
        // or Bluetooth check does not cover earlier results with the setup animation.
        if (deviceAdapter == null || deviceAdapter.getItemCount() == 0) {
            scanAnimation.setAnimation("animaciones/configurar.json");
            scanAnimation.setVisibility(View.VISIBLE);
            // Reproducir la animación solo si no se está reproduciendo
            if (!scanAnimation.isAnimating()) {
                scanAnimation.playAnimation();
            }
        }
    }

    /**
     * Lógica principal para configurar y comenzar el escaneo Bluetooth.
     */
    public void startScan() {

        // With Bluetooth off, the else branch shows the idle animation and the enable prompt, and
        // no timer is started.
        if (bluetoothManager.isBluetoothEnabled()) {

            // Obtener la duración del escaneo desde las preferencias
            int sec = Integer.parseInt(preferences.getString("opcionTiempoBusqueda", "5"));
            // The preference holds seconds as a string. The default "5" gives 5000 ms, and the
            // label below divides back to show "(5 s)"; likewise "10" gives 10000 ms and "(10 s)".
            scanDurationMs = sec * 1000;

            // Comenzar el escaneo
            bluetoothManager.beginScan(scanDurationMs);

            // Actualizar la interfaz de usuario
            devicesText.setText(getResources().getString(R.string.encontrados) + " (0)");
            scanText.setText(getResources().getString(R.string.escaneando) + " (" + scanDurationMs / 1000 + " s)");

            // Activar la animación de escaneo
            scanAnimation.setAnimation("animaciones/escanear.json");
            scanAnimation.setVisibility(View.VISIBLE);
            if (!scanAnimation.isAnimating()) {
                scanAnimation.playAnimation();
            }

            // Desactivar los botones y el SwipeRefreshLayout durante el escaneo
            scanButton.setEnabled(false);
            // The scan button, the animation and swipe refresh are disabled, so no second scan can
            // be started from the UI while this one runs.
            scanAnimation.setEnabled(false);
            swipeRefresh.setEnabled(false);
            deviceList.setVisibility(View.GONE);

            // Cancelar cualquier temporizador de escaneo anterior
            if (scanTimer != null) {
                // Cancelling and clearing the old timer first keeps scanTimer the only live
                // countdown.
                scanTimer.cancel();
                scanTimer = null;
            }

            // Iniciar un nuevo temporizador de escaneo
            scanTimer = new ScanCountdownTimer(this, scanDurationMs, 1000L, 1);
            // CountDownTimer counts down over scanDurationMs with a 1000 ms tick interval, so a
            // 5000 ms scan ticks about once a second.
            scanTimer.start();
        }
        else {
            // Solicitar activar Bluetooth si no está disponible
            showIdleState();
            // Called after showIdleState, so the setup animation is already visible when the
            // Bluetooth prompt appears.
            showEnableBluetoothDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates menu_main into the menu before calling super, whose return value decides
        // whether the menu is shown.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Menú Preferencias de Bluetooth
        MenuItem itemPreferencias = menu.findItem(R.id.menu_preferencias_bluetooth);

        // Menú Información de Bluetooth
        MenuItem itemInformacion = menu.findItem(R.id.menu_informacion_bluetooth);

        // Menú Configuración
        MenuItem itemConfiguracion = menu.findItem(R.id.menu_configuracion);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        if (itemId == R.id.menu_configuracion) {
            // Launched through settingsLauncher rather than startActivity, so the result returns
            // to the ResultCallback registered with code 23.
            settingsLauncher.launch(new Intent(this, SettingsActivity.class));
            return true;
        }

        if (itemId == R.id.menu_informacion_bluetooth) {
            startActivity(new Intent(this, InformacionBluetooth.class));
            return true;
        }

        if (itemId == R.id.menu_preferencias_bluetooth) {
            bluetoothManager.openBluetoothSettings();
            return true;
        }

        // Returns true for every item, including ids not handled above, so none falls through to
        // the superclass handler.
        return true;
    }

    @Override
    public void onClick(View view) {

        final int viewId = view.getId();

        // Tapping the scan button or the animation always re-runs checkPermissions, so each scan
        // attempt repeats the permission checks, and startScan then repeats the Bluetooth check.
        if (viewId == R.id.btnEscanear || viewId == R.id.animacionEscanear) {
            checkPermissions();
            return;
        }

        if (viewId == R.id.btnAyuda) {
            // Mostrar el diálogo de ayuda
            AppCompatActivity dialogActivity = dialogs.activity;
            // The help dialog is built like the rating one: alerta_ayuda layout, walking
            // animation, not cancelable, and a single accept button with code 8.
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
            View helpView = LayoutInflater.from(dialogActivity).inflate(R.layout.alerta_ayuda, null);
            TextView titleText = (TextView) helpView.findViewById(R.id.txtTituloAlerta);
            TextView summaryText = (TextView) helpView.findViewById(R.id.txtResumenAlerta);
            LottieAnimationView helpAnimation = (LottieAnimationView) helpView.findViewById(R.id.animacionLottie);
            helpAnimation.setAnimation("animaciones/caminar.json");
            helpAnimation.playAnimation();
            titleText.setText(dialogActivity.getResources().getString(R.string.ayuda));
            summaryText.setText(dialogActivity.getResources().getString(R.string.mensaje_ayuda));
            builder.setCancelable(false);
            builder.setPositiveButton(dialogActivity.getResources().getString(R.string.aceptar),
                    new DialogClickHandler(dialogs, 8));
            builder.setView(helpView);
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed runs first and the timer and scan are torn down afterwards;
        // onDestroy repeats the same cleanup.
        super.onBackPressed();

        // Cancela cualquier temporizador de escaneo activo
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }

        // Limpia recursos del administrador de Bluetooth
        if (bluetoothManager != null) {
            bluetoothManager.stopScan();
            bluetoothManager.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1, the one checkPermissions uses, is handled; other codes have no
        // effect here.
        if (requestCode == 1) {

            boolean android12OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
            boolean allPermissionsGranted = false;

            if (android12OrLater) {
                // grantResults follows the order requested in checkPermissions; the length > 0
                // test covers an interrupted request, which delivers an empty array.
                allPermissionsGranted =
                        grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED;
            }
            else {
                allPermissionsGranted =
                        grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            }

            // Leads to the same outcome as the all-granted path in checkPermissions; any refusal
            // leaves the idle animation and the limitations alert.
            if (allPermissionsGranted) {
                showGpsWarning();
                startScan();
            }
            else {
                showIdleState();
                dialogs.showPermissionLimitationsAlert();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Same cleanup as onBackPressed; the null checks make it harmless when the timer was
        // already cleared.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }

        if (bluetoothManager != null) {
            bluetoothManager.stopScan();
            bluetoothManager.release();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        // Vaciar la caché si ocupa más de 5 MB
        try {
            // The cache directory comes from the activity stored in cacheCleaner, cast to
            // AppCompatActivity.
            File cacheDir = ((AppCompatActivity) cacheCleaner.activity).getCacheDir();
            // Bytes divided twice by 1024 give megabytes. For example, 6,291,456 bytes is 6.0 MB
            // and is deleted, while exactly 5.0 MB is kept because the test is strictly greater.
            if (CacheCleaner.getDirectorySize(cacheDir) / 1024.0F / 1024.0F > 5.0F) {
                CacheCleaner.deleteDirectory(cacheDir);
            }
        } catch (Exception e) {
            // Los errores al limpiar la caché se ignoran
        }
    }

    /**
     * Muestra un mensaje pidiendo al usuario que encienda el Bluetooth.
     */
    public void showEnableBluetoothDialog() {
        // This replaces any listener checkPermissions() left in the shared dialogs.callback field
        // before the prompt is shown.
        dialogs.callback = new MainActivityCallback(this);
        // Uses aceptar and cancelar as button labels, unlike the explanation dialog's
        // solicitar_permisos and no_gracias.
        dialogs.showBluetoothPrompt(
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.encender_bluetooth),
                getResources().getString(R.string.aceptar),
                getResources().getString(R.string.cancelar));
    }
}
