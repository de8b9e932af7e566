/*
 * A countdown timer whose tick and finish behaviour is chosen by kind, with the stored activity
 * cast to the screen that kind serves. Kind 0 rereads the local Bluetooth adapter's details into
 * an InformacionBluetooth screen on every tick, then restarts that screen's refreshTimer when it
 * ends. Kind 1 shows the scan countdown on MainActivity and, when it ends, restores the controls
 * and builds a fresh DeviceAdapter from the scanned list. Any other kind polls
 * AppOpenAdManager.adCompleted on each tick to leave SplashActivity for MainActivity, and restarts
 * the splash timer when it ends. Each branch casts without checking, so kind must match the
 * activity passed in.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import dev.egl.com.intensidadbluetooth.R;
import dev.egl.com.intensidadbluetooth.ads.AppOpenAdManager;
import dev.egl.com.intensidadbluetooth.ui.InformacionBluetooth;
import dev.egl.com.intensidadbluetooth.ui.MainActivity;
import dev.egl.com.intensidadbluetooth.ui.SplashActivity;

import app.bluetooth2.DeviceInfo;

import androidx.appcompat.app.AppCompatActivity;
import base.ViewStringSetter;

import java.util.ArrayList;
import java.util.Collections;

import sorting.KindComparator;

import cache.CacheCleaner;

/* Clase que extiende de CountDownTimer. Tiene tres usos: refrescar periódicamente la
   información del Bluetooth local (en InformacionBluetooth), llevar la cuenta regresiva del
   escaneo de dispositivos (en MainActivity) y esperar al anuncio de apertura (en SplashActivity) */
public final class ScanCountdownTimer extends CountDownTimer {
    /**
     * Chooses the branch in both onTick and onFinish: 0 is the Bluetooth info screen, 1 is the
     * scan on MainActivity, and every other value is the splash screen.
     */
    public final int kind;
    /**
     * Kept as AppCompatActivity and cast per kind, so passing, for example, a MainActivity with
     * kind 0 throws ClassCastException on the first tick.
     */
    public final AppCompatActivity activity;

    public ScanCountdownTimer(AppCompatActivity activity, long millisInFuture,
                              long countDownInterval, int kind) {
        // Total length and tick spacing go straight to CountDownTimer, which calls onTick every
        // countDownInterval until millisInFuture has passed and then calls onFinish.
        super(millisInFuture, countDownInterval);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        // Every branch that reaches onFinish either restarts a timer or ends the scan, so kinds
        // other than 1 keep running in a loop until something cancels them.
        switch (kind) {
            case 0: {
                /* PANTALLA INFORMACION BLUETOOTH ***************************************
                   Se vuelve a iniciar el temporizador de refresco */
                 ((InformacionBluetooth) activity).refreshTimer.start();
                 return;
            }
            case 1: {
                // The scan has ended, so the countdown text, animation and controls that were
                // changed while scanning are put back before the results are shown.
                MainActivity mainActivity = (MainActivity)activity;

                //Fin del escaneo
                mainActivity.scanText.setText(mainActivity.getResources()
                        .getString(R.string.escanear));
                mainActivity.scanAnimation.setVisibility(View.GONE); //Invisible

                //Detener la animación explícitamente
                LottieAnimationView animationView = mainActivity.scanAnimation;
                // Hiding the view does not stop the Lottie animation, so it is cancelled to stop
                // playback while it is invisible.
                animationView.cancelAnimation();

                mainActivity.scanButton.setEnabled(true); //Activar botón
                mainActivity.scanAnimation.setEnabled(true); //Activar animación
                // Swipe to refresh comes back only when the "opcionSwipe" preference is true, and
                // a missing preference counts as true.
                boolean option = mainActivity.preferences.getBoolean("opcionSwipe",true);
                mainActivity.swipeRefresh.setEnabled(option); //Activar swipe

                //Se muestran los dispositivos encontrados
                mainActivity.deviceList.setVisibility(View.VISIBLE);

                //Se obtiene la lista de dispositivos escaneados
                ArrayList<DeviceInfo> deviceList = mainActivity.bluetoothManager.getDevices();
                // The header shows the count after the label; with 5 devices it reads the
                // "encontrados" string followed by " (5)", and with none it ends in " (0)".
                mainActivity.devicesText.setText(mainActivity.getResources()
                        .getString(R.string.encontrados) + " ("+deviceList.size()+")");

                //Comprobar si no hay dispositivos escaneados
                if(deviceList.isEmpty()) {
                    // The same view that showed the scanning animation is loaded with the
                    // no-devices animation and shown again.
                    mainActivity.scanAnimation.setAnimation("animaciones/no_dispositivos.json");
                    mainActivity.scanAnimation.setVisibility(View.VISIBLE);

                    //Reproducir la animación si no se está reproduciendo ya
                    LottieAnimationView noDevicesView = mainActivity.scanAnimation;
                    // Checking isAnimating first keeps an animation that is already playing from
                    // starting over.
                    if (!noDevicesView.isAnimating()) noDevicesView.playAnimation();

                    //Mensaje de error
                    mainActivity.cacheCleaner.showMessage(R.drawable.ic_radar,mainActivity.getResources()
                            .getString(R.string.dispositivos_no_encontrados));
                }

                //Ordenar la lista de dispositivos
                try {
                    // The list obtained above is sorted in place, so the adapter and the click
                    // listener built below both see it in the same order.
                    Collections.sort(deviceList, new KindComparator(3,mainActivity));
                } catch (NullPointerException ignored) {} //Se ignora un fallo al ordenar

                //Mostrar los dispositivos y gestionar el click en cada uno
                mainActivity.deviceAdapter = new DeviceAdapter(mainActivity, deviceList);
                // The adapter passes row clicks on to this listener, which gets the same list, so
                // a row's position points to the same device in both.
                mainActivity.deviceAdapter.externalClickListener =
                        new DeviceItemClickListener(mainActivity,deviceList,2);
                // Each finished scan installs a new adapter, which replaces the one from the
                // previous scan.
                mainActivity.deviceList.setAdapter(mainActivity.deviceAdapter);
                return;
            }
            // Restarting countDownTimer keeps polling the ad state until onTick cancels the timer.
            default: {
                //PANTALLA SPLASH (carga) ******************************************************
                //Se reinicia el temporizador de comprobación del anuncio
                ((SplashActivity) activity).countDownTimer.start();
            }
        }
    }

    /**
     * The warnings suppressed here cover the concatenated texts and the adapter calls made in the
     * kind 0 branch.
     */
    @SuppressLint({"SetTextI18n","HardwareIds","MissingPermission"})
    @Override
    public final void onTick(long millisUntilFinished) {
        switch (kind) {
            // Everything is read again on each tick, so a change to the adapter's name, scan mode
            // or bonded devices shows up within one interval.
            case 0: {
                //PANTALLA INFORMACION BLUETOOTH ***********************************************
                InformacionBluetooth bluetooth = (InformacionBluetooth) activity;

                //Verificar si el Bluetooth está activado
                if (bluetooth.bluetoothHelper.isBluetoothEnabled()) {
                    // Only the model and release texts are guarded; if either fails, both are set
                    // to the "unknown" strings.
                    try {
                        //Modelo de dispositivo
                        bluetooth.deviceText.setText(Build.MANUFACTURER + " " + Build.MODEL);

                        //Versión del sistema
                        bluetooth.androidVersionText.setText(bluetooth.getResources()
                                .getString(R.string.android) + " " + Build.VERSION.RELEASE);
                    } catch (Exception ignored) {
                        //Si falla, se muestran los textos de desconocido
                        ViewStringSetter.setText(bluetooth,R.string.desconocido,bluetooth.deviceText);
                        ViewStringSetter.setText(bluetooth,R.string.desconocida,
                                bluetooth.androidVersionText);
                    }

                    //Características del Bluetooth
                    boolean bluetoothCompatible =
                            bluetooth.bluetoothHelper.activity.getPackageManager()
                                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
                    // Both feature checks ask the package manager, so they report what the device
                    // declares, whether or not the adapter is on.
                    boolean bleCompatible =
                            bluetooth.bluetoothHelper.activity.getPackageManager()
                                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                    boolean enabledBluetooth = bluetooth.bluetoothHelper.isBluetoothEnabled();

                    bluetooth.setYesNoText(bluetooth.classicCompatibleText, bluetoothCompatible);
                    bluetooth.setYesNoText(bluetooth.bleCompatibleText, bleCompatible);

                    // This is the platform BluetoothManager from the system service, not the
                    // activity's own bluetoothManager field.
                    BluetoothManager bluetoothManager =
                            (BluetoothManager) bluetooth.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter adapter = bluetoothManager.getAdapter();

                    bluetooth.nameText.setText(adapter.getName());
                    bluetooth.setYesNoText(bluetooth.enabledText, enabledBluetooth);

                    //Modos Bluetooth
                    int scanMode = adapter.getScanMode();
                    // Any scan mode other than the three named below keeps the "unknown" text.
                    int scanModeText = R.string.desconocido;
                    if (scanMode == BluetoothAdapter.SCAN_MODE_NONE) {
                        scanModeText = R.string.modo_ninguno;
                    } else if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE) {
                        scanModeText = R.string.modo_conectable;
                    } else if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                        scanModeText = R.string.modo_conectable_detectable;
                    }
                    bluetooth.scanModeText.setText(bluetooth.bluetoothHelper.activity.getResources()
                            .getString(scanModeText));
                    // Shows the number of bonded devices, for example "3" when three devices are
                    // paired.
                    bluetooth.pairedDevicesText.setText(String.valueOf(adapter.getBondedDevices().size()));
                    // Offloaded filtering, scan batching and multiple advertising are each shown
                    // as yes or no through setYesNoText.
                    boolean filters = adapter.isOffloadedFilteringSupported();

                    bluetooth.setYesNoText(bluetooth.filtersText, filters);
                    boolean batches = adapter.isOffloadedScanBatchingSupported();

                    bluetooth.setYesNoText(bluetooth.scanBatchesText, batches);
                    boolean multipleAdverts = adapter.isMultipleAdvertisementSupported();

                    bluetooth.setYesNoText(bluetooth.multipleAdvertisingText, multipleAdverts);

                    //Características desde Android 8.0 (API 26)
                    boolean le2mPhy, codedPhy, extendedAdvertising, periodicAdvertising;

                    // PHY and extended advertising queries need API 26; on older systems all five
                    // fields show "no" in red or "not applicable".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //Esquemas de codificación (PHY)
                        le2mPhy = adapter.isLe2MPhySupported();

                        bluetooth.setYesNoText(bluetooth.le2mPhyText, le2mPhy);
                        codedPhy = adapter.isLeCodedPhySupported();

                        bluetooth.setYesNoText(bluetooth.codedPhyText, codedPhy);

                        //Publicidad y escaneo
                        extendedAdvertising = adapter.isLeExtendedAdvertisingSupported();

                        bluetooth.setYesNoText(bluetooth.extendedAdvertisingText, extendedAdvertising);
                        periodicAdvertising = adapter.isLePeriodicAdvertisingSupported();

                        bluetooth.setYesNoText(bluetooth.periodicAdvertisingText, periodicAdvertising);
                        bluetooth.maxBleAdvertisingLengthText.setText(
                                adapter.getLeMaximumAdvertisingDataLength() + " B");
                    } else {
                        // Forcing le2mPhy to false on older systems makes the version estimate
                        // below always pick the first text there.
                        le2mPhy = false;

                        ViewStringSetter.setText(bluetooth,R.string.no,bluetooth.le2mPhyText);
                        bluetooth.le2mPhyText.setTextColor(
                                CacheCleaner.resolveColor(bluetooth,R.attr.colorRojo));
                        ViewStringSetter.setText(bluetooth,R.string.no,bluetooth.codedPhyText);
                        bluetooth.codedPhyText.setTextColor(
                                CacheCleaner.resolveColor(bluetooth,R.attr.colorRojo));
                        ViewStringSetter.setText(bluetooth,R.string.no,bluetooth.extendedAdvertisingText);
                        bluetooth.extendedAdvertisingText.setTextColor(
                                CacheCleaner.resolveColor(bluetooth,R.attr.colorRojo));
                        ViewStringSetter.setText(bluetooth,R.string.no,
                                bluetooth.periodicAdvertisingText);
                        bluetooth.periodicAdvertisingText.setTextColor(
                                CacheCleaner.resolveColor(bluetooth,R.attr.colorRojo));
                        ViewStringSetter.setText(bluetooth,R.string.no_aplica,
                                bluetooth.maxBleAdvertisingLengthText);
                    }

                    //Características desde Android 13 ("Tiramisú", API 33)
                    boolean leAudio = false;

                    // LE Audio queries need API 33; on older systems leAudio stays false.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        //LE Audio y múltiples dispositivos
                        String leAudioText = bluetooth.bluetoothHelper.getSupportText(bluetooth.leAudioText,
                                adapter.isLeAudioSupported());
                        // leAudio is true only when the helper's text equals the "si" string, so
                        // the version estimate follows the text that is shown.
                        leAudio = leAudioText.equals(bluetooth.getResources().getString(R.string.si));

                        bluetooth.leAudioText.setText(leAudioText);
                        bluetooth.leAssistantAudioText.setText(
                                bluetooth.bluetoothHelper.getSupportText(bluetooth.leAssistantAudioText,
                                        adapter.isLeAudioBroadcastAssistantSupported()));
                        bluetooth.audioBroadcastSourceText.setText(
                                bluetooth.bluetoothHelper.getSupportText(bluetooth.audioBroadcastSourceText,
                                        adapter.isLeAudioBroadcastSourceSupported()));
                        // The maximum number of connected audio devices is shown as a plain
                        // number.
                        bluetooth.maxAudioDevicesText.setText(
                                String.valueOf(adapter.getMaxConnectedAudioDevices()));
                    } else {
                        // Below API 33 the three LE Audio fields show "no" in red and the device
                        // count shows "not applicable".
                        ViewStringSetter.setText(bluetooth,R.string.no,bluetooth.leAudioText);
                        bluetooth.leAudioText.setTextColor(
                                CacheCleaner.resolveColor(bluetooth,R.attr.colorRojo));

                        ViewStringSetter.setText(bluetooth,R.string.no,bluetooth.leAssistantAudioText);
                        bluetooth.leAssistantAudioText.setTextColor(
                                CacheCleaner.resolveColor(bluetooth,R.attr.colorRojo));

                        ViewStringSetter.setText(bluetooth,R.string.no,
                                bluetooth.audioBroadcastSourceText);
                        bluetooth.audioBroadcastSourceText.setTextColor(
                                CacheCleaner.resolveColor(bluetooth,R.attr.colorRojo));

                        ViewStringSetter.setText(bluetooth,R.string.no_aplica,
                                bluetooth.maxAudioDevicesText);
                    }

                    //Estimación de la versión de Bluetooth basada en Bluetooth API
                    if (!le2mPhy) {
                        // Without 2M PHY the first estimate is shown even if leAudio is true,
                        // because this branch is tested first.
                        bluetooth.versionText.setText(bluetooth.bluetoothHelper.activity.getResources()
                                .getString(R.string.version_bluetooth_estimacion1));
                    } else if (le2mPhy && !leAudio) {
                        // With 2M PHY but no LE Audio, for example an API 30 device that supports
                        // 2M PHY, the second estimate is shown.
                        bluetooth.versionText.setText(bluetooth.bluetoothHelper.activity.getResources()
                                .getString(R.string.version_bluetooth_estimacion2));
                    } else if (leAudio) {
                        // Only reached when le2mPhy is true and leAudio is true, so the third
                        // estimate needs both features.
                        bluetooth.versionText.setText(bluetooth.bluetoothHelper.activity.getResources()
                                .getString(R.string.version_bluetooth_estimacion3));
                    }
                } else {
                    //Bluetooth desactivado
                    bluetooth.showDeviceInfo();
                }
                // When Bluetooth is off, showDeviceInfo is called instead, and none of the fields
                // above are read.
                return;
            }
            // The text shows the remaining time before it is reduced; with scanDurationMs at 10000
            // it reads "(10 s)" and then drops to 9000, and integer division shows 9500 as "(9
            // s)".
            case 1: {
                /* PANTALLA DE INICIO ***********************************************************/
                MainActivity mainActivity = (MainActivity) activity;

                //Cuenta regresiva mientras se escanean los dispositivos
                mainActivity.scanText.setText(mainActivity.getResources().getString(R.string.escaneando)
                        + " ("+(mainActivity.scanDurationMs / 1000)+" s)");

                //Reducir el tiempo del temporizador cada segundo
                if(mainActivity.scanDurationMs > 0) {
                    // One second is subtracted per tick while the value is positive, whatever
                    // millisUntilFinished says, so the count only matches real time when ticks are
                    // one second apart; a start of 500 goes to -500.
                    mainActivity.scanDurationMs -= 1000;
                }
                return;
            }
            // Until the ad reports completion, each tick does nothing, and onFinish restarts the
            // timer so the check keeps running.
            default: {
                //PANTALLA SPLASH (carga) ******************************************************
                //Comprobar el estado del anuncio de apertura
                if (AppOpenAdManager.adCompleted) {
                    // Once adCompleted is true, MainActivity is opened at most once and the timer
                    // is cancelled, which stops later ticks and the restart in onFinish.
                    SplashActivity splashActivity = (SplashActivity) activity;

                    //Para evitar que se abra MainActivity varias veces
                    if (!splashActivity.navegando) {
                        splashActivity.navegando = true;
                        splashActivity.startActivity(new Intent(splashActivity,MainActivity.class));
                        // finishAffinity closes the splash screen together with the activities
                        // below it in the task, so going back does not return to it.
                        splashActivity.finishAffinity();
                    }

                    //Cancelar el temporizador para evitar que se vuelva a comprobar
                    splashActivity.countDownTimer.cancel();
                }
            }
        }
    }
}
