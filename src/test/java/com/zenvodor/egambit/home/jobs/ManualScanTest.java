/*
 * Stores two packages without results, one with an empty APK and one with content, marks the
 * automatic scan as just run and opens MainActivity. Clicking the scan button while holding the
 * backend's lock lets the test see the running state and a progress maximum of 2 before any answer
 * arrives. After release, it checks that the unknown package got a request with endpoint 4 and the
 * known one a score of 3, and that the counters and button text reach their finished state.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.pm.PackageInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;

import app.database.query.PackageEntity;
import app.database.query.RequestEntity;
import app.scan.ScanRoutine;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The scan button queries the packages without a result, stores verdicts and requests, and shows its progress. */
public class ManualScanTest extends JobTest {

    @Test
    public void scanStoresVerdictsAndRequests() throws Exception {
        signIn();
        PackageInfo threat = install("com.example.threat", new byte[0], false);
        // An empty APK: its sha256 is the one the backend's data file knows as score 3.
        new FileOutputStream(threat.applicationInfo.publicSourceDir).close();
        install("com.example.fresh", "fresh".getBytes(), false);
        PackageEntity known = store("com.example.threat");
        PackageEntity unknown = store("com.example.fresh");
        // The automatic scan ran a moment ago, so only the button scans.
        ScanRoutine.preferences.edit().putLong(app.getString(R.string.last_delayed_key), System.currentTimeMillis()).commit();
        startScanService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView unknownCount = main.findViewById(R.id.unknown);
        // Both stored packages count as unknown before the scan; waiting here means the button is
        // pressed only once the counter is loaded.
        await(() -> unknownCount.getText().toString().equals("2"));

        TextView scanText = main.findViewById(R.id.scanText);
        synchronized (backend) {
            // The backend answers once the ring has shown the running scan.
            main.findViewById(R.id.button).performClick();
            await(() -> scanText.getText().toString().equals(main.getString(R.string.main_activity_button_scanning)));
            // The maximum of 2 equals the two stored packages without a result.
            assertEquals(2, ((ProgressBar) main.findViewById(R.id.progressBar)).getMax());
        }
        // The request row appears asynchronously, so it is awaited in the background and then read
        // once more for its endpoint.
        await(() -> background(() -> ScanRoutine.getInstance().getDaoProvider().getRequest(unknown.packageId)) != null);
        RequestEntity upload = background(() -> ScanRoutine.getInstance().getDaoProvider().getRequest(unknown.packageId));
        assertEquals(4, upload.endpoint);
        assertEquals(3, background(() -> ScanRoutine.getDatabase().getResultRepository().getPackageHistory(known.packageId).blockingGet()).score);

        // The counters end as 1 bad, 1 scheduled and 0 unknown: each of the two packages leaves
        // the unknown count.
        await(() -> ((TextView) main.findViewById(R.id.bad)).getText().toString().equals("1"));
        await(() -> ((TextView) main.findViewById(R.id.scheduled)).getText().toString().equals("1"));
        await(() -> unknownCount.getText().toString().equals("0"));
        await(() -> scanText.getText().toString().equals(main.getString(R.string.main_activity_button_scan)));
    }
}
