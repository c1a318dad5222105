/*
 * Writes every field of a ScanSettings through one editor, so all the keys land together in a
 * single asynchronous apply.
 */
package app.common.base.service.runtime;

import app.core.base.common.policy.BoolPreference;
import app.core.base.common.policy.SendPolicy;
import app.scan.ScanSettings;

import android.content.SharedPreferences;

import io.reactivex.functions.Consumer;

/**
 * Stores the network parameters under their own keys, each lock flag under its key plus "_locked".
 */
public class NetworkParamsResultHandler implements Consumer<ScanSettings> {

    @Override
    public void accept(ScanSettings settings) {
        SharedPreferences.Editor editor = ScanSettings.preferences.edit()
                .putLong("metered_small", settings.meteredSmall)
                .putLong("unmetered_small", settings.unmeteredSmall);
        putPolicy(editor, "metered_policy", settings.meteredPolicy);
        putPolicy(editor, "unmetered_policy", settings.unmeteredPolicy);
        putFlag(editor, "notify_install", settings.notifyInstall);
        putFlag(editor, "notify_threats", settings.notifyThreats);
        putFlag(editor, "analyse_system_apps", settings.analyseSystemApps);
        editor.apply();
    }

    private static void putPolicy(SharedPreferences.Editor editor, String key, SendPolicy policy) {
        // Stores the Mode's name, which PolicyPreferences.getPolicy reads back with valueOf. For
        // example, a locked CELL_RULES metered policy becomes "metered_policy" = "CELL_RULES" and
        // "metered_policy_locked" = true.
        editor.putString(key, policy.policy.name()).putBoolean(key + "_locked", policy.locked);
    }

    private static void putFlag(SharedPreferences.Editor editor, String key, BoolPreference flag) {
        // Flags follow the same pattern, with the boolean value under the plain key.
        editor.putBoolean(key, flag.value).putBoolean(key + "_locked", flag.locked);
    }
}
