/*
 * Seeds nine packages with fixed results and requests, opens the main screen and compares its six
 * counters with the counts those seeds give.
 */
package com.zenvodor.egambit.home.jobs;

import android.widget.TextView;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The main screen counts the stored user packages by verdict and by request state. */
public class CountersTest extends JobTest {

    @Test
    public void mainScreenCountsPackagesByStatus() throws Exception {
        // result score and request status (0: none) per package; the last one is built in and not counted
        int[][] seeds = {{1, 0}, {1, 0}, {2, 0}, {3, 0}, {0, 1}, {0, 6}, {0, 0}, {0, 9}, {1, 0}};
        for (int i = 0; i < seeds.length; i++) {
            // Only the last index installs as built in, so the score-1 result of app8 is left out
            // of the counters.
            install("com.example.app" + i, ("app " + i).getBytes(), i == seeds.length - 1);
            storeScan(store("com.example.app" + i), seeds[i][0], seeds[i][1]);
        }

        MainActivity main = startMainScreen();
        int[] ids = {R.id.good, R.id.detected, R.id.bad, R.id.scheduled, R.id.unmetered, R.id.unknown};
        // These follow from the seeds: two user apps with score 1, one each with score 2 and score
        // 3, requests with status 1 and status 6, and app6 with nothing plus app7 with status 9.
        String[] expected = {"2", "1", "1", "1", "1", "2"};
        // The counters fill in asynchronously, so the test waits until the first one shows 2
        // before it reads all six.
        await(() -> "2".equals(((TextView) main.findViewById(R.id.good)).getText().toString()));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) main.findViewById(ids[i])).getText().toString());
        }
    }
}
