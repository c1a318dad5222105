/*
 * The same SharedPreferences instance as ScanSettings.preferences, assigned when this class is
 * initialized.
 */
package app.core2;

import android.content.SharedPreferences;

import app.scan.ScanSettings;

/**
 * The file that holds the agreement versions: the default preferences.
 */
public class AppPreferences {
    public static final SharedPreferences preferences = ScanSettings.preferences;
}
