/*
 * Exposes ScanSettings.preferences under this class; the field is read once, when the class is
 * first initialised.
 */
package app.security.mobile.common.settings;

import android.content.SharedPreferences;

import app.scan.ScanSettings;

/**
 * The file that holds the whitelist: the default preferences.
 */
public class AdvancedSettings {
    public static final SharedPreferences preferences = ScanSettings.preferences;
}
