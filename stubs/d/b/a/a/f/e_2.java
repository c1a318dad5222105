// Play Protect stand-in in place of com.google.android.gms.safetynet.SafetyNetClient (obfuscated e_2; c = isVerifyAppsEnabled): Play services can't answer under Robolectric, so the verify-apps state is the default SharedPreferences boolean "verify_apps_enabled" and the harmful apps are the installed packages named in the string set "harmful_apps".
package d.b.a.a.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import d.b.a.a.h.i_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class e_2 {
    private final Context context;
    private final SharedPreferences preferences;

    public e_2(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public i_2<d_2.b_2> c() {
        return new i_2<>(new d_2.b_2(preferences.getBoolean("verify_apps_enabled", false)), null);
    }

    public i_2<d_2.b_2> enableVerifyApps() {
        preferences.edit().putBoolean("verify_apps_enabled", true).apply();
        return c();
    }

    /**
     * Scans now: the last scan time is the time of this call.
     */
    public i_2<d_2.a> listHarmfulApps() {
        List<a> harmfulApps = new ArrayList<>();
        for (String name : preferences.getStringSet("harmful_apps", new HashSet<>())) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                harmfulApps.add(new a(name, new byte[0], 0));
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed, so not harmful here
            }
        }
        return new i_2<>(new d_2.a(System.currentTimeMillis(), harmfulApps), null);
    }
}
