/*
 * Screen that lists the phone's own Bluetooth facts, one TextView per fact. onCreate applies the
 * night mode, binds every view, creates a BluetoothHelper and starts ScanCountdownTimer kind 0,
 * and onDestroy cancels that timer. setYesNoText fills a yes-or-no fact with a colored answer.
 * showDeviceInfo covers Bluetooth being off: it shows only the model and Android version and
 * resets every other fact to unknown.
 */
package dev.egl.com.intensidadbluetooth.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bluetooth.ScanCountdownTimer;
import app.bluetooth2.BluetoothHelper;

import base.ViewStringSetter;

import cache.CacheCleaner;

import dev.egl.com.intensidadbluetooth.R;

/**
 * The phone's own Bluetooth facts. ScanCountdownTimer kind 0 fills the fields and refreshes them
 * every second while the screen is open.
 */
public class InformacionBluetooth extends AppCompatActivity {
    public TextView deviceText, androidVersionText, nameText, classicCompatibleText, bleCompatibleText,
            enabledText, scanModeText, pairedDevicesText, filtersText, scanBatchesText,
            multipleAdvertisingText, le2mPhyText, codedPhyText, extendedAdvertisingText,
            periodicAdvertisingText, maxBleAdvertisingLengthText, leAudioText, leAssistantAudioText,
            audioBroadcastSourceText, maxAudioDevicesText, versionText;
    /**
     * Created in onCreate before the refresh timer starts.
     */
    public BluetoothHelper bluetoothHelper;
    public CountDownTimer refreshTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The night mode must be set before super.onCreate so this screen is built with the saved
        // theme.
        CacheCleaner.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacion_bluetooth);
        // getSupportActionBar is used without a null check, so the theme must provide an action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deviceText = findViewById(R.id.txtDispositivo);
        androidVersionText = findViewById(R.id.txtVersionAndroid);
        nameText = findViewById(R.id.txtNombreBluetooth);
        classicCompatibleText = findViewById(R.id.txtCompatibleClasico);
        bleCompatibleText = findViewById(R.id.txtCompatibleBle);
        enabledText = findViewById(R.id.txtActivado);
        scanModeText = findViewById(R.id.txtModoEscaneo);
        pairedDevicesText = findViewById(R.id.txtVinculados);
        filtersText = findViewById(R.id.txtFiltros);
        scanBatchesText = findViewById(R.id.txtLotes);
        multipleAdvertisingText = findViewById(R.id.txtPublicidadMultiple);
        le2mPhyText = findViewById(R.id.txtLe2mPhy);
        codedPhyText = findViewById(R.id.txtCodedPhy);
        extendedAdvertisingText = findViewById(R.id.txtPublicidadExtendida);
        periodicAdvertisingText = findViewById(R.id.txtPublicidadPeriodica);
        maxBleAdvertisingLengthText = findViewById(R.id.txtLongitudMaxima);
        leAudioText = findViewById(R.id.txtLeAudio);
        leAssistantAudioText = findViewById(R.id.txtLeAudioAsistente);
        audioBroadcastSourceText = findViewById(R.id.txtLeAudioFuente);
        maxAudioDevicesText = findViewById(R.id.txtMaxDispositivosAudio);
        versionText = findViewById(R.id.txtVersionBluetooth);

        bluetoothHelper = new BluetoothHelper(this);
        // ScanCountdownTimer gets kind 0 and the two 1000 values. start() returns the timer
        // itself, which is kept so onDestroy can cancel it.
        refreshTimer = new ScanCountdownTimer(this, 1000, 1000, 0).start();
    }

    //"Sí" en verde o "No" en rojo
    public void setYesNoText(TextView view, boolean yes) {
        ViewStringSetter.setText(this, yes ? R.string.si : R.string.no, view);
        // The color is resolved from the current theme, so it follows light or dark mode.
        view.setTextColor(CacheCleaner.resolveColor(this, yes ? R.attr.colorVerde : R.attr.colorRojo));
    }

    //Bluetooth apagado: solo el modelo y la versión de Android; lo demás, desconocido
    public void showDeviceInfo() {
        deviceText.setText(Build.MANUFACTURER + " " + Build.MODEL);
        androidVersionText.setText(getString(R.string.android) + " " + Build.VERSION.RELEASE);
        // Every fact view except device and Android version is reset, color included, so green or
        // red left by an earlier setYesNoText does not remain.
        for (TextView view : new TextView[] {nameText, classicCompatibleText, bleCompatibleText, enabledText,
                scanModeText, pairedDevicesText, filtersText, scanBatchesText, multipleAdvertisingText,
                le2mPhyText, codedPhyText, extendedAdvertisingText, periodicAdvertisingText,
                maxBleAdvertisingLengthText, leAudioText, leAssistantAudioText, audioBroadcastSourceText,
                maxAudioDevicesText, versionText}) {
            ViewStringSetter.setText(this, R.string.desconocido, view);
            view.setTextColor(CacheCleaner.resolveColor(this, R.attr.colorTexto));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing into the views of a finished screen.
        refreshTimer.cancel();
    }
}
