/*
 * For null input, every stored preference entry becomes a JSON value, so ScanSettings reads the
 * same keys either way.
 */
package app.core2;

import app.scan.ScanSettings;

import org.json.JSONObject;

/**
 * The settings with their lock flags, from the given network parameters or, for null, from the
 * stored ones (the preferences use the parameters' keys).
 */
public class AppSettings extends ScanSettings {

    public static String defaultEulaVersion = "1.0";

    public AppSettings(JSONObject json) {
        super(json != null ? json : new JSONObject(preferences.getAll()));
    }
}
