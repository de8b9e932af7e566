/*
 * Shows the details of one Bluetooth device that arrive as intent extras, then runs a search timer
 * and a signal-driven beep while the screen is open. onCreate fills the views, reads the timeout
 * and sound preferences, builds a SoundPool with two samples and ends in checkPermissions.
 * checkPermissions either calls checkLocationServices and startScan at once or requests
 * permissions, and onRequestPermissionsResult makes the same two calls when they are granted. The
 * search and beep timers live in shared fields, so startScan, updateBeepInterval, resetViews and
 * both teardown paths can cancel and replace them. The stopped flag, set in onStop and cleared in
 * onResume, makes playBeep silent while the activity is not visible.
 */
package dev.egl.com.intensidadbluetooth.ui;

import android.bluetooth.BluetoothClass;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import consentimiento.AyudantePeticionesConsentimiento;

import publicidad.AdManager;

import alerts.AlertDialogs;

import banner.AdBannerView;

import app.bluetooth2.BluetoothHelper;

import callbacks.ResultCallback;

import dev.egl.com.intensidadbluetooth.R;
import dev.egl.com.intensidadbluetooth.utilidades.CircleProgress;

import listeners.SettingsDialogListener;

import timers.BluetoothTimer;

import cache.CacheCleaner;

/**
 * Acts as its own click listener for the lost-connection panel and the sound button; any other
 * view id falls through onClick with no effect.
 */
public class MedidorEspecifico extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used here only after the copy menu action, to show the copied confirmation with an icon.
     */
    public CacheCleaner messageHelper;
    public String name;
    public String rssiText;
    public String signalText;
    public String distanceText;
    public String macAddress;
    public String deviceClass;
    public String deviceType;
    public String paired;
    public String connected;
    /**
     * Signal level read from the extras, default -1; updateBeepInterval turns 0 to 4 into a beep
     * period, and getSignalIntensityName turns it into the shown label.
     */
    public int signalIntensity;
    /**
     * Drives the circle chart at startup; resetViews puts the chart at 0 but does not change this
     * field.
     */
    public int percentage;
    public TextView nameView;
    public TextView rssiView;
    public TextView signalView;
    public TextView distanceView;
    public TextView macView;
    public TextView classView;
    public TextView typeView;
    public TextView pairedView;
    public TextView connectedView;
    public RelativeLayout connectionLostLayout;
    public ImageView soundButton;
    public CircleProgress circleProgress;
    public AlertDialogs dialogHelper;
    public Bundle extras;
    public SharedPreferences preferences;
    public BluetoothHelper bluetoothHelper;
    public CountDownTimer searchTimer;
    public CountDownTimer beepTimer;
    /**
     * Beep period in milliseconds; it stays 1000 until updateBeepInterval sees a level between 0
     * and 4.
     */
    public int beepInterval = 1000;
    /**
     * -1 means no level has been seen yet or the signal was lost, so the first level after a start
     * or a loss always counts as a change in updateBeepInterval.
     */
    public int lastSignalLevel = -1;
    public SoundPool soundPool;
    public int beepId, beepLongId;
    public AudioManager audioManager;
    /**
     * The initializer applies to beepReset alone, so beepReset starts true while showAds,
     * hasExtras and stopped start false.
     */
    public boolean showAds, hasExtras, stopped, beepReset = true;
    /**
     * Milliseconds handed to the search timer: the seconds preference times 1000 with a floor of
     * 5000, or 3000 when the device is reported connected.
     */
    public int searchTimeout;
    public FrameLayout adContainer;
    public AyudantePeticionesConsentimiento adController;
    /**
     * Holds the raw stream volume index, not the 0 to 1 ratio that SoundPool takes; playBeep
     * derives the ratio from it.
     */
    public float volume;
    public ActivityResultLauncher activityLauncher;
    public static final int defaultLevel;

    static {
        defaultLevel = 0;
    }

    @Override
    public final void onBackPressed() {
        // After super.onBackPressed the same resources are released as in onDestroy, the ad
        // controller included.
        super.onBackPressed();

        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        if (beepTimer != null) {
            beepTimer.cancel();
            beepTimer = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (bluetoothHelper != null) {
            bluetoothHelper.release();
            bluetoothHelper.stopScan();
        }

        if (adController != null) {
            adController.destruir();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CacheCleaner.init(this);

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_medidor_especifico);

        circleProgress = findViewById(R.id.circleProgress);
        nameView = findViewById(R.id.txtNombre);
        rssiView = findViewById(R.id.txtRssi);
        signalView = findViewById(R.id.txtIntensidadSignal);
        distanceView = findViewById(R.id.txtDistanciaAproximada);
        macView = findViewById(R.id.txtDireccionMac);
        classView = findViewById(R.id.txtClase);
        typeView = findViewById(R.id.txtTipo);
        pairedView = findViewById(R.id.txtVinculado);
        connectedView = findViewById(R.id.txtConectado);
        connectionLostLayout = findViewById(R.id.btnInfoConexionPerdida);
        soundButton = findViewById(R.id.btnSonido);

        // Both clickable views go to onClick below, which tells them apart by id.
        connectionLostLayout.setOnClickListener(this);
        soundButton.setOnClickListener(this);

        TooltipCompat.setTooltipText(soundButton, getResources().getString(R.string.sonido));

        messageHelper = new CacheCleaner(27, this);
        dialogHelper = new AlertDialogs(this);

        //Inicializar helper
        bluetoothHelper = new BluetoothHelper(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //Preferencia anuncios
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The ad banner further down is built only when this value is false.
        showAds = preferences.getBoolean("anuncios", false);

        //Obtener extras
        extras = getIntent().getExtras();
        // Filling the views and computing searchTimeout happen only when extras exist; without
        // extras the views keep the text from the layout.
        if (extras != null) {
            hasExtras = true;
            percentage = extras.getInt("porcentaje", 0);
            name = extras.getString("nombre", "");
            rssiText = extras.getString("rssi", "");
            signalIntensity = extras.getInt("intensidadSignal", -1);
            // The label is derived from the numeric level, so an unknown level of -1 is passed
            // straight to the helper.
            signalText = bluetoothHelper.getSignalIntensityName(signalIntensity);
            distanceText = extras.getString("distanciaAproximada", "");
            macAddress = extras.getString("direccionMac", "");
            // The class arrives as an int and is turned into a name; a missing value counts as
            // uncategorized.
            deviceClass = bluetoothHelper.getDeviceClassName(extras.getInt("clase", BluetoothClass.Device.Major.UNCATEGORIZED));
            deviceType = extras.getString("tipo", getResources().getString(R.string.no_conectado));
            paired = extras.getString("vinculado", getResources().getString(R.string.no_conectado));
            connected = extras.getString("conectado", getResources().getString(R.string.no_conectado));

            // Paired and connected values are compared with the localized labels; a match becomes
            // the yes or no label in green or red, and any other text is shown as received in the
            // default colour.
            if (paired.equals(getResources().getString(R.string.vinculado))) {
                paired = getResources().getString(R.string.si);
                pairedView.setTextColor(CacheCleaner.resolveColor(this, R.attr.colorVerde));
            } else if (paired.equals(getResources().getString(R.string.no_vinculado))) {
                paired = getResources().getString(R.string.no);
                pairedView.setTextColor(CacheCleaner.resolveColor(this, R.attr.colorRojo));
            }
            
            if (connected.equals(getResources().getString(R.string.conectado))) {
                connected = getResources().getString(R.string.si);
                connectedView.setTextColor(CacheCleaner.resolveColor(this, R.attr.colorVerde));
            } else if (connected.equals(getResources().getString(R.string.no_conectado))) {
                connected = getResources().getString(R.string.no);
                connectedView.setTextColor(CacheCleaner.resolveColor(this, R.attr.colorRojo));
            }

            //Definir Textos
            nameView.setText(name);
            rssiView.setText(rssiText);
            signalView.setText(signalText);
            distanceView.setText(distanceText);
            macView.setText(macAddress);
            classView.setText(deviceClass);
            typeView.setText(deviceType);
            pairedView.setText(paired);
            connectedView.setText(connected);

            //Definir valoes del Circlechart
            circleProgress.setCurrentValues(percentage);

            //Obtener valores de preferencias
            searchTimeout = Integer.parseInt(preferences.getString("opcionTiempoBusqueda", "5"));
            // The preference holds seconds as a string, for example "8" gives 8000 ms; a
            // non-numeric value would make parseInt throw here.
            searchTimeout = searchTimeout * 1000;

            // Floor for short settings, for example "3" gives 3000 and is raised to 5000.
            if (searchTimeout < 5000) {
                searchTimeout = 5000;
            }

            // This check runs after the floor, so a connected device always gets 3000 ms, below
            // the 5000 minimum that applies to the rest.
            if (connected.equals(getResources().getString(R.string.si))) {
                searchTimeout = 3000;
            }
        }

        //Cargar anuncios
        if (!showAds) {
            // Banner, consent helper and ad manager are created together, and adController stays
            // null when ads are off, which the teardown code checks for.
            adContainer = findViewById(R.id.ad_banner_container);
            AdBannerView adBannerView = new AdBannerView(this, adContainer, 0);
            adController = new AyudantePeticionesConsentimiento(this);
            AdManager adManager = new AdManager(this, adBannerView, null, adController);
            adManager.iniciar();
        }

        // Initialize the Activity Result Launcher
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(24, MedidorEspecifico.this));

        //Opción qie habilita o desahabilia el sonido del visualizador
        if (preferences.getBoolean("sonidoMedidor", false)) {
            // The icon shows the saved sound preference; onClick later flips the preference and
            // the icon together.
            soundButton.setImageResource(R.drawable.ic_sonido_on);
        } else {
            soundButton.setImageResource(R.drawable.ic_sonido_off);
        }

        //Regular el nivel de sonido base con el ajustador de volumen del telefono
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Inicializar SoundPool
        if (soundPool != null) {
            // Releases a pool left from an earlier pass before a new one replaces it; on a fresh
            // instance the field is still null and this is skipped.
            soundPool.release();
            soundPool = null;
        }

        // Sonification attributes mark the beeps as short interface feedback rather than media
        // playback.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // Up to ten streams may play at once, so a beep that starts before the previous one ends
        // does not stop it.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(10)
                .setAudioAttributes(audioAttributes)
                .build();
        // SoundPool loads samples asynchronously; these ids are what playBeep receives, and a play
        // call made before loading finishes may produce no sound.
        beepId = soundPool.load(this, R.raw.beep, 1);
        beepLongId = soundPool.load(this, R.raw.beep_long, 1);

        //Verificar permisos
        checkPermissions();
    }

    /**
     * Only on API 29 and later, and only while location is off, this shows the GPS alert; it does
     * not wait for the user, and its callers go on to startScan straight away.
     */
    public final void checkLocationServices() {
        /*Verificar que el servicio de localización este encendido*/
        //Desde Android 10 (API 29) se verifica que la ubicación/GPS esté encendida
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Verificar que el GPS/Ubicación este encendido
            if (!bluetoothHelper.isLocationEnabled()) {
                //Solicitar encender Localización
                dialogHelper.showGpsPermissionAlert(
                        getResources().getString(R.string.app_name),
                        getResources().getText(R.string.aviso_gps));

            }
        }

    }

    /**
     * With Bluetooth off it clears the views and shows the enable prompt, but it still creates a
     * new search timer afterwards. Cancelling the old timer first keeps at most one search timer
     * alive.
     */
    public final void startScan() {
        // Checkar el estado del bluetooth
        if (!bluetoothHelper.isBluetoothEnabled()) {
            resetViews();
            requestEnableBluetooth();
        }

        //Reiniciar Timer
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        searchTimer = new BluetoothTimer(MedidorEspecifico.this, searchTimeout, 0).start();
    }

    /**
     * Maps the current level to a beep period and restarts the beep timer only when the level has
     * changed since the last call, so a steady level keeps its running timer and rhythm.
     */
    public final void updateBeepInterval() {
        // When this option is on, the mapping is reversed, so a stronger level beeps slower
        // instead of faster.
        boolean slow = preferences.getBoolean("opcionInvertirSonido", false);
        //Intervalo entre beeps según el nivel de intensidad de la señal
        switch (signalIntensity) {
            // Default mapping runs from 800 ms at level 0 down to 300 ms at level 4; with the
            // option on, level 0 gives 300 and level 4 gives 800.
            case 0:
                beepInterval = (slow ? 300 : 800);
                break;
            case 1:
                beepInterval = (slow ? 400 : 600);
                break;
            // The middle level gives 500 ms in both modes; a level outside 0 to 4 matches no case
            // and keeps the previous period.
            case 2:
                beepInterval = 500;
                break;
            case 3:
                beepInterval = (slow ? 600 : 400);
                break;
            case 4:
                beepInterval = (slow ? 800 : 300);
                break;

        }

        //Si el nivel de señal cambió
        if (signalIntensity != lastSignalLevel) {
            //Reiniciar
            beepReset = true;

            //Reiniciar timer
            if (beepTimer != null) {
                beepTimer.cancel();
                beepTimer = null;
            }
            // For example, a change from level 1 to 3 with the option off replaces the timer with
            // a 400 ms one; a second call at level 3 leaves that timer running.
            beepTimer = new BluetoothTimer(MedidorEspecifico.this, beepInterval, 1).start();
        }
        // Stored after the comparison, so the next call measures change against this reading.
        lastSignalLevel = signalIntensity;
    }

    /**
     * Puts the screen in its lost-signal state: it stops the scan and the beep timer, sets every
     * detail except the name to unknown, empties the chart and shows the lost-connection panel.
     */
    public final void resetViews() {
        // Scanning is stopped here, so a later startScan is what brings readings back.
        bluetoothHelper.stopScan();

        //Reiniciar Timer de beep
        if (beepTimer != null) {
            beepTimer.cancel();
            beepTimer = null;
        }

        // The name view is left alone, so the user can still see which device the screen was
        // following.
        rssiView.setText(getResources().getString(R.string.desconocido));
        signalView.setText(getResources().getString(R.string.desconocida));
        distanceView.setText(getResources().getString(R.string.desconocida));
        macView.setText(getResources().getString(R.string.desconocida));
        classView.setText(getResources().getString(R.string.desconocida));
        typeView.setText(getResources().getString(R.string.desconocido));
        pairedView.setText(getResources().getString(R.string.desconocido));
        // Paired and connected go back to the theme text colour, since the green or red from
        // onCreate would no longer match the unknown text.
        pairedView.setTextColor(CacheCleaner.resolveColor(MedidorEspecifico.this, R.attr.colorTexto));
        connectedView.setText(getResources().getString(R.string.desconocido));
        connectedView.setTextColor(CacheCleaner.resolveColor(MedidorEspecifico.this, R.attr.colorTexto));
        circleProgress.setCurrentValues(0);
        connectionLostLayout.setVisibility(View.VISIBLE);

        //Sonido al perder señal
        if (lastSignalLevel != -1 && preferences.getBoolean("sonidoMedidor", false)) {
            // The long beep plays only if a level had been seen since the last loss and sound is
            // on, so repeated resets during one outage beep once.
            playBeep(beepLongId);
        }

        // Resetting to -1 makes the next updateBeepInterval call treat any level as a change and
        // start a fresh beep timer.
        lastSignalLevel = -1;
        beepReset = true;
    }

    /**
     * Scales the beep to the media volume: with an index of 6 and a maximum of 15 the ratio is 0.4
     * for both channels; priority 1, no loop, normal rate.
     */
    public final void playBeep(int id) {
        try {
            if (!stopped) {
                // ===    Obtener nivel de sonido del dispositivo    ===
                // El volumen para SoundPool debe ser un valor float entre 0 y 1
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // volume is a float, so this is a floating-point division and fractions are kept.
                float ratio = volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                soundPool.play(id, ratio, ratio, 1, 0, 1f);
            } else {
                // While stopped, the sample is still played but at zero volume on both channels.
                soundPool.play(id, 0f, 0f, 1, 0, 1f);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Decides whether the scan can start now. On API 31 and later it needs both location
     * permissions plus Bluetooth connect and scan; below that only the two location permissions.
     */
    public final void checkPermissions() {

        String[] currentPermissions;
        String rationaleMessage;

        //Permisos de localización y bluetooth
        boolean hasLocationPermission, hasLocationFinePermission;
        boolean hasLocationPermissionStatus;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasLocationPermission = ContextCompat.checkSelfPermission(MedidorEspecifico.this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            hasLocationFinePermission = ContextCompat.checkSelfPermission(MedidorEspecifico.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean hasBluetoothPermission = ContextCompat.checkSelfPermission(MedidorEspecifico.this,
                    android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            boolean hasBluetoothScanPermission = ContextCompat.checkSelfPermission(MedidorEspecifico.this,
                    android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            // All four must be granted; a single missing one sends the flow to the rationale or
            // request branch.
            hasLocationPermissionStatus = hasLocationPermission && hasLocationFinePermission && hasBluetoothPermission && hasBluetoothScanPermission;
        } else {
            hasLocationPermission = ContextCompat.checkSelfPermission(MedidorEspecifico.this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            hasLocationFinePermission = ContextCompat.checkSelfPermission(MedidorEspecifico.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            hasLocationPermissionStatus = hasLocationPermission && hasLocationFinePermission;
        }

        //Preguntar Permisos
        //Verificar permisos dispositivo
        //Si los permisos han sido concedidos
        if (hasLocationPermissionStatus) {
            //Verificar servicios de ubicación
            checkLocationServices();

            //Iniciar / Reiniciar escaneo
            startScan();

        } else {
            //Mostrar cuál es el objetivo de los permisos
            //Si el permiso fue denegado antes (si ya se ha vuelto a preguntar)
            //En versión 12 (Android 12, API 31) en adelante
            boolean denied = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    || shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    || shouldShowRequestPermissionRationale(android.Manifest.permission.BLUETOOTH_CONNECT)
                    || shouldShowRequestPermissionRationale(android.Manifest.permission.BLUETOOTH_SCAN))
                    // Hasta Android 11 (API 30)
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.S && (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    || shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION));

            // A rationale case shows the explanation dialog, with a settings listener set on the
            // dialog helper first; otherwise the permissions are requested directly.
            if (denied) {
                dialogHelper.callback = new SettingsDialogListener(26, MedidorEspecifico.this);

                //Mostrar mensaje
                rationaleMessage = getResources().getString(R.string.aviso_solicitar_permisos);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On API 31 and later the explanation text switches to the variant that also
                    // covers the Bluetooth permissions.
                    rationaleMessage = getResources().getString(R.string.aviso_solicitar_permisos_12);
                }

                dialogHelper.showPermissionExplanation(getResources().getString(R.string.app_name), rationaleMessage, getResources().getString(R.string.solicitar_permisos),
                        getResources().getString(R.string.no_gracias));

                //Si está desactivada la opción mostrar alertas de mensaje para permisos
                if (!preferences.getBoolean("mostrarAlertaExplicacionPermisos", true)) {
                    // When the user has turned off permission explanations, the limitations alert
                    // is shown as well, right after the explanation dialog.
                    dialogHelper.showPermissionLimitationsAlert();
                }

            } else {
                //Solicitar permisos
                //En versión 12 hacia adelante
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The order of this array decides the grantResults indexes checked in
                    // onRequestPermissionsResult: 0 and 1 for location, 2 and 3 for Bluetooth.
                    currentPermissions = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.BLUETOOTH_CONNECT,
                            android.Manifest.permission.BLUETOOTH_SCAN};
                } else {
                    currentPermissions = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION};
                }

                // Request code 1 is the code onRequestPermissionsResult matches to handle this
                // answer.
                ActivityCompat.requestPermissions(this, currentPermissions, 1);
            }
        }


    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_medidor_especifico, menu);
        menu.findItem(R.id.menu_preferencias_bluetooth);
        menu.findItem(R.id.menu_copiar);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, handled or not, so no selection is passed on to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_preferencias_bluetooth) {
            //Abrir configuración de bluetooth
            bluetoothHelper.openBluetoothSettings();
        } else if (itemId == android.R.id.home) {
            //Regresar
            onBackPressed();
        } else if (itemId == R.id.menu_copiar) {
            // Copiar texto
            String text = getResources().getString(R.string.nombre) + " " + nameView.getText() + "\n"
                    + getResources().getString(R.string.mac) + " " + macView.getText() + "\n"
                    + getResources().getString(R.string.clase) + " " + classView.getText() + "\n"
                    + getResources().getString(R.string.tipo) + " " + typeView.getText();


            // Copies the texts currently shown in the views, so after a signal loss the copied
            // MAC, class and type read as unknown.
            ClipboardManager clipboard = (ClipboardManager) MedidorEspecifico.this.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("texto", text);
            clipboard.setPrimaryClip(clip);

            messageHelper.showMessage(R.drawable.ic_copiar, getResources().getString(R.string.copiado));
        }
        return true;
    }

    // Request enabling bluetooth by displaying a dialog.
    public final void requestEnableBluetooth() {
        // The listener is set on the shared dialog helper before the prompt is shown, replacing
        // any listener left from the permission dialog.
        dialogHelper.callback = new SettingsDialogListener(24, MedidorEspecifico.this);

        //Enviar mensaje
        dialogHelper.showBluetoothPrompt(
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.encender_bluetooth),
                getResources().getString(R.string.aceptar),
                getResources().getString(R.string.cancelar)
        );
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnInfoConexionPerdida) { //Información de cómo recuperar conexión perdida
            // Shows an animated alert loaded from an asset path; nothing else changes on screen.
            dialogHelper.showAnimatedAlert(
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.espere),
                    "animaciones/reiniciar.json"
            );
        } else if (id == R.id.btnSonido) { //Encender o apagar sonido
            if (preferences.getBoolean("sonidoMedidor", false)) {
                // commit writes the change at once, so resetViews reads the new sound setting the
                // next time it runs.
                preferences.edit().putBoolean("sonidoMedidor", false).commit();
                soundButton.setImageResource(R.drawable.ic_sonido_off);
            } else {
                preferences.edit().putBoolean("sonidoMedidor", true).commit();
                soundButton.setImageResource(R.drawable.ic_sonido_on);
            }
        }
    }

    //Cuando se obtiene respuesta al solicitar permisos
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; results for any other code are left to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Si es la solicitud de permisos
        if (requestCode == 1) {
            //Desde Android 12 (API 31)
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    //Ubicación de alta precisión
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED)
                    //Hasta Android 11 (API 30)
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                //Verificar servicios de ubicación
                checkLocationServices();

                //Iniciar / Reiniciar escaneo
                startScan();
            }
            else {
                // Any refusal, including an empty result when the request was interrupted, ends
                // here and no scan is started.
                dialogHelper.showPermissionLimitationsAlert();
            }
        }
    }

    /**
     * Same teardown as onBackPressed; timers and pool were nulled there, so after a back press
     * only the helper and ad controller calls run again here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        if (beepTimer != null) {
            beepTimer.cancel();
            beepTimer = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (bluetoothHelper != null) {
            bluetoothHelper.release();
            bluetoothHelper.stopScan();
        }

        if (adController != null) {
            adController.destruir();
        }
    }

    /**
     * Clearing the flag lets playBeep use the real volume again once the activity is in the
     * foreground.
     */
    @Override
    public final void onResume() {
        super.onResume();

        //Reiniciar sonido
        stopped = false;
    }

    @Override
    public final void onStop() {
        super.onStop();

        // From here until onResume, beeps still play but at zero volume, while timers and scanning
        // keep running.
        stopped = true;

    }
}
