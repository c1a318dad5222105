/*
 * Exposes the same SharedPreferences instance as ScanSettings.preferences, assigned once when this
 * class is initialized.
 */
package app.common.base.service.runtime;

import android.content.SharedPreferences;

import app.scan.ScanSettings;

/**
 * The file that holds the network parameters: the default preferences.
 */
public class PreferencesHelper {
    public static final SharedPreferences preferences = ScanSettings.preferences;
}
