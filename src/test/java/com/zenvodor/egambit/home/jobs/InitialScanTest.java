/*
 * Installs a package, empties its APK and stores its row without a result, then starts the scan
 * service and creates MainActivity once. It awaits a score of 3 in the package's history and
 * checks that the last-delayed time was written no earlier than just before creation.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.pm.PackageInfo;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;

import app.database.query.DashboardSummary;
import app.database.query.PackageEntity;
import app.scan.ScanRoutine;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** The main screen's first creation scans the packages without a result, untouched, and notes when. */
public class InitialScanTest extends JobTest {

    @Test
    public void firstCreationScans() throws Exception {
        signIn();
        PackageInfo threat = install("com.example.threat", new byte[0], false);
        new FileOutputStream(threat.applicationInfo.publicSourceDir).close();
        PackageEntity known = store("com.example.threat");
        startScanService();
        // The time is taken just before creation, so a stored timestamp at or after it must come
        // from this run.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();

        // onErrorReturnItem yields an empty DashboardSummary while no history exists, so the
        // condition reads a default score instead of throwing before the scan stores one.
        await(() -> background(() -> ScanRoutine.getDatabase().getResultRepository().getPackageHistory(known.packageId).onErrorReturnItem(new DashboardSummary()).blockingGet()).score == 3);
        assertTrue(ScanRoutine.preferences.getLong(app.getString(R.string.last_delayed_key), 0) >= before);
    }
}
