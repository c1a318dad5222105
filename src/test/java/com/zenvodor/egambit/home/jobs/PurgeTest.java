/*
 * Stores two scanned packages, opens the settings screen and taps the information entry fifteen
 * times. It checks the countdown toasts and that only the last tap empties the results and
 * requests tables, while the packages table is kept. counts() reads all three table sizes in one
 * query on a background thread, so each check compares a single string.
 */
package com.zenvodor.egambit.home.jobs;

import androidx.preference.Preference;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SettingsActivity;

import app.core2.AgentManager;
import app.splash.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Fifteen taps on the information entry count down, then empty the requests and results. */
public class PurgeTest extends JobTest {

    @Test
    public void fifteenTapsPurgeLocalData() throws Exception {
        signIn();
        String[] names = {"com.example.one", "com.example.two"};
        for (int i = 0; i < names.length; i++) {
            install(names[i], names[i].getBytes(), false);
            // The last two arguments flip between the packages, 1 and 0 for the first and 0 and 1
            // for the second. Together they leave one result and one request, as the count below
            // shows.
            storeScan(store(names[i]), 1 - i, i);
        }
        assertEquals("1 1 2", counts());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Preference information = settings.findPreference("information");
        // The title is the app name followed by a fixed version string, so changing the version
        // breaks this assertion.
        assertEquals(activity.getString(R.string.flavored_app_name) + " 1.4.213", information.getTitle().toString());
        assertEquals("UUID : " + AgentManager.getInstance().getCredentials().uuidV4, information.getSummary().toString());
        for (int tap = 1; tap <= 14; tap++) {
            information.performClick();
            ShadowLooper.idleMainLooper();
            // Toasts are checked only from tap 10. Taps 10 to 14 show 5, 4, 3, 2 and 1, computed
            // as 15 minus the tap.
            if (tap >= 10) {
                assertEquals(activity.getString(R.string.database_purge_until) + " " + (15 - tap), ShadowToast.getTextOfLatestToast());
            }
        }
        // Fourteen taps leave the database unchanged.
        assertEquals("1 1 2", counts());
        information.performClick();
        String done = activity.getString(R.string.database_purge_done);
        // The done toast is awaited rather than expected after one looper idle, because the purge
        // finishes asynchronously.
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Results and requests drop to zero, and both packages remain.
        assertEquals("0 0 2", counts());
    }

    /** Results, requests and packages stored. */
    private static String counts() throws Exception {
        return background(() -> {
            try (android.database.Cursor c = AgentManager.getDatabase().query("SELECT (SELECT COUNT(*) FROM results), (SELECT COUNT(*) FROM requests), (SELECT COUNT(*) FROM packages)", null)) {
                c.moveToFirst();
                return c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2);
            }
        });
    }
}
