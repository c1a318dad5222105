/*
 * Installs a user package and a system package, records an accepted EULA version and signs in. It
 * then starts SplashActivity and, once the splash has started its next activity, checks the
 * package rows in name order, including the app's own package.
 */
package com.zenvodor.egambit.home.jobs;

import android.preference.PreferenceManager;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.activities.SplashActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The first start after sign-in stores one row per installed package, built-in ones flagged 1. */
public class PackageImportTest extends JobTest {

    @Test
    public void firstStartImportsInstalledPackages() throws Exception {
        install("com.example.user", "user app".getBytes(), false);
        install("com.example.system", "system app".getBytes(), true);
        // The EULA version is stored synchronously before the splash screen is built, so it is
        // present when the splash starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("accepted_eula_version", "1.0").commit();
        signIn();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Each row is a name, a flag and a trailing 1; the system package has flag 1, while the
        // user package and the app itself have 0.
        assertEquals(Arrays.asList("com.example.system 1 1", "com.example.user 0 1", app.getPackageName() + " 0 1"), packageRows());
    }
}
