/*
 * Drives one pending upload request through two runs of the pending-request worker against the
 * test backend on an unmetered connection. Between the runs it reads the requests and results
 * tables.
 */
package com.zenvodor.egambit.home.jobs;

import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;
import com.zenvodor.egambit.home.JobTest;

import app.core2.AgentManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A pending upload sends the APK and is then queued to query the hash again (endpoint 3); the
 * next run deletes that request and queries again, which stores the backend's verdict.
 */
public class PendingRequestsTest extends JobTest {

    @Test
    public void uploadThenVerdict() throws Exception {
        signIn();
        connect(true);
        // Queues endpoint 4 at status 1, stamped now. The returned id keys both request() and the
        // results lookup in score().
        long packageId = queue("com.example.unknown", 4, 1, System.currentTimeMillis());

        run(PendingBackendNetworkRequestWorker.class);
        await(() -> request(packageId).endpoint == 3);
        // After the first run the same row is kept but rewritten, with endpoint 3 and status back
        // at 1.
        assertEquals(1, request(packageId).status);

        run(PendingBackendNetworkRequestWorker.class);
        await(() -> score(packageId) == 1);
        assertNull(request(packageId));
    }

    private static int score(long packageId) throws Exception {
        return background(() -> {
            try (android.database.Cursor c = AgentManager.getDatabase().query("SELECT score FROM results WHERE packageId = ?", new Object[] {packageId})) {
                // A missing results row reads as 0, so the await keeps polling until the verdict
                // row is stored.
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        });
    }
}
