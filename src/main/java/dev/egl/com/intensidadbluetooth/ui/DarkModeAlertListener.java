/*
 * Handles the three buttons of the dark mode alert that SettingsFragment raises. Positive restarts
 * into MainActivity. Negative also stores noAlertaModoOscuro so later changes skip the alert.
 * Neutral puts back the previous choice saved in modoOscuroId.
 */
package dev.egl.com.intensidadbluetooth.ui;

import app.bluetooth2.DialogCallback;

public final class DarkModeAlertListener implements DialogCallback {
    public final SettingsActivity.SettingsFragment fragment;

    public DarkModeAlertListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive() {
        fragment.goToMain();
    }

    @Override
    public void onNegative() {
        // commit writes synchronously, so the flag is on disk before goToMain finishes the task.
        SettingsActivity.preferences.edit().putBoolean("noAlertaModoOscuro", true).commit();
        fragment.goToMain();
    }

    @Override
    public void onNeutral() {
        SettingsActivity.preferences.edit().putString("opcionModoOscuro", fragment.modoOscuroId).commit();
        fragment.opcionModoOscuro.setValue(fragment.modoOscuroId);
    }
}
