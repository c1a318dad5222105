// Play Protect stand-in in place of play-services-safetynet's SafetyNetClient (Play services can't answer under Robolectric): the verify-apps state is the default SharedPreferences boolean "verify_apps_enabled" and the harmful apps are the installed packages named in the string set "harmful_apps". Its tasks are the real play-services-tasks ones, already complete.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SafetyNetClient {
    private final Context context;
    private final SharedPreferences preferences;

    public SafetyNetClient(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Task<SafetyNetApi.VerifyAppsUserResponse> isVerifyAppsEnabled() {
        return Tasks.forResult(new SafetyNetApi.VerifyAppsUserResponse(preferences.getBoolean("verify_apps_enabled", false)));
    }

    /**
     * The stub turns it on at once, while Play services first asks the user, who may decline.
     */
    public Task<SafetyNetApi.VerifyAppsUserResponse> enableVerifyApps() {
        preferences.edit().putBoolean("verify_apps_enabled", true).apply();
        return isVerifyAppsEnabled();
    }

    /**
     * Scans now: the last scan time is the time of this call.
     */
    public Task<SafetyNetApi.HarmfulAppsResponse> listHarmfulApps() {
        List<HarmfulAppsData> harmfulApps = new ArrayList<>();
        for (String name : preferences.getStringSet("harmful_apps", new HashSet<>())) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                // The hash is left empty here, while the real list carries each APK's SHA-256.
                harmfulApps.add(new HarmfulAppsData(name, new byte[0], 0));
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed, so not harmful here
            }
        }
        return Tasks.forResult(new SafetyNetApi.HarmfulAppsResponse(System.currentTimeMillis(), harmfulApps));
    }
}
