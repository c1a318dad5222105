/*
 * Seeds the package table with three rows at version code 1, changes what is installed under them,
 * then starts the splash screen as a signed-in user who has already accepted the EULA. The test
 * waits for the splash to start its next activity and treats that as the end of start-up. Only
 * then does it read the rows, so the merge is checked after it has run.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.activities.SplashActivity;

import app.core2.AgentManager;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A later start inserts new packages, deletes removed ones and rewrites updated ones. */
public class PackageSyncTest extends JobTest {

    @Test
    public void laterStartMergesInstalledPackages() throws Exception {
        PackageDaoImpl packages = (PackageDaoImpl) AgentManager.getDatabase().packageDao();
        // The app's own package is seeded as well, and the expected rows show it is kept with
        // version code 1 instead of being deleted.
        for (String name : new String[] {app.getPackageName(), "com.example.removed", "com.example.updated"}) {
            PackageEntity row = new PackageEntity();
            row.name = row.label = name;
            row.versionCode = 1;
            background(() -> packages.insert(row));
        }
        install("com.example.added", "added app".getBytes(), false);
        PackageInfo updated = install("com.example.updated", "updated app".getBytes(), false);
        // The returned PackageInfo is edited and installed again so the package manager reports
        // version code 2 for com.example.updated.
        updated.setLongVersionCode(2);
        shadowOf(app.getPackageManager()).installPackage(updated);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("accepted_eula_version", "1.0").commit();
        signIn();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // com.example.removed is gone, com.example.added appears, and the last field of
        // com.example.updated changes from the seeded 1 to the 2 set above.
        assertEquals(Arrays.asList("com.example.added 0 1", "com.example.updated 0 2", app.getPackageName() + " 0 1"), packageRows());
    }
}
