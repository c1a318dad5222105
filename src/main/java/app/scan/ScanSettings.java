/*
 * Holds one snapshot of the scan settings: two size thresholds, a send policy each for metered and
 * unmetered networks, and three flags. The no-argument constructor reads stored preferences, and
 * the JSON constructor reads the same keys from a JSONObject. Each key is read with the same
 * static default in both constructors. Values are copied once when the object is built, so later
 * preference changes need a new instance.
 */
package app.scan;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.BaseApplication;
import app.core.base.common.policy.BoolPreference;
import app.core.base.common.policy.PolicyPreferences;
import app.core.base.common.policy.SendPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the current settings values, read from PolicyPreferences/SharedPreferences
 * or from a JSONObject.
 */
public class ScanSettings
{
    /**
     * Resolved when the class loads, so BaseApplication.appContext must be set first.
     */
    public static final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);

    /**
     * 4 * 1024 * 1024 = 4,194,304 and 10 * 1024 * 1024 = 10,485,760.
     */
    public static long defaultMeteredSmall = 4 * 1024 * 1024L, defaultUnmeteredSmall = 10 * 1024 * 1024L;

    public static SendPolicy.Mode defaultMeteredPolicy = SendPolicy.Mode.SEND_NONE,
            defaultUnmeteredPolicy = SendPolicy.Mode.SEND_ALL;

    public static boolean defaultNotifyThreats = true;

    public long meteredSmall, unmeteredSmall;
    public SendPolicy meteredPolicy, unmeteredPolicy;
    public BoolPreference notifyInstall, notifyThreats, analyseSystemApps;

    public ScanSettings()
    {
        // SharedPreferences.getLong throws ClassCastException if the key holds a value of another
        // type.
        meteredSmall = preferences.getLong("metered_small", defaultMeteredSmall);
        unmeteredSmall = preferences.getLong("unmetered_small", defaultUnmeteredSmall);
        meteredPolicy = PolicyPreferences.getPolicy("metered_policy", defaultMeteredPolicy);
        unmeteredPolicy = PolicyPreferences.getPolicy("unmetered_policy", defaultUnmeteredPolicy);
        notifyInstall = PolicyPreferences.getFlag("notify_install", false);
        notifyThreats = PolicyPreferences.getFlag("notify_threats", defaultNotifyThreats);
        analyseSystemApps = PolicyPreferences.getFlag("analyse_system_apps", false);
    }

    public ScanSettings(JSONObject json)
    {
        try
        {
            // getLong throws JSONException for a missing key or a value that can't be read as a
            // number, and the default is used instead.
            meteredSmall = json.getLong("metered_small");
        }
        catch (JSONException e)
        {
            meteredSmall = defaultMeteredSmall;
        }

        try
        {
            unmeteredSmall = json.getLong("unmetered_small");
        }
        catch (JSONException e)
        {
            unmeteredSmall = defaultUnmeteredSmall;
        }

        meteredPolicy = PolicyPreferences.getPolicy(json, "metered_policy", defaultMeteredPolicy);
        unmeteredPolicy = PolicyPreferences.getPolicy(json, "unmetered_policy", defaultUnmeteredPolicy);
        notifyInstall = PolicyPreferences.getFlag(json, "notify_install", false);
        notifyThreats = PolicyPreferences.getFlag(json, "notify_threats", defaultNotifyThreats);
        analyseSystemApps = PolicyPreferences.getFlag(json, "analyse_system_apps", false);
    }
}
