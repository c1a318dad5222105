/*
 * Builds SendPolicy and BoolPreference values from a key, a default and a lock flag that defaults
 * to false. The preference overloads and the JSON overloads differ only in their source.
 */
package app.core.base.common.policy;

import android.content.SharedPreferences;

import app.scan.ScanSettings;

import org.json.JSONObject;

/**
 * Reads policies and flags from the default preferences or from the network parameters. Both
 * hold a policy as the Mode's name under its key, and the lock flag under the key plus "_locked".
 */
public class PolicyPreferences {

    public static SendPolicy getPolicy(String key, SendPolicy.Mode def) {
        SharedPreferences preferences = ScanSettings.preferences;
        // valueOf needs an exact Mode name, so a stored value other than ALLOW, DENY or CELL_RULES
        // throws IllegalArgumentException. The default applies only when the key is absent.
        return new SendPolicy(SendPolicy.Mode.valueOf(preferences.getString(key, def.name())), preferences.getBoolean(key + "_locked", false));
    }

    public static SendPolicy getPolicy(JSONObject json, String key, SendPolicy.Mode def) {
        // Same rule here: optString falls back to the default name only when the key is missing.
        return new SendPolicy(SendPolicy.Mode.valueOf(json.optString(key, def.name())), json.optBoolean(key + "_locked", false));
    }

    public static BoolPreference getFlag(String key, boolean def) {
        SharedPreferences preferences = ScanSettings.preferences;
        return new BoolPreference(preferences.getBoolean(key, def), preferences.getBoolean(key + "_locked", false));
    }

    public static BoolPreference getFlag(JSONObject json, String key, boolean def) {
        return new BoolPreference(json.optBoolean(key, def), json.optBoolean(key + "_locked", false));
    }
}
