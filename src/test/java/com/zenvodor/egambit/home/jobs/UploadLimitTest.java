/*
 * Queues an endpoint 4 request at status 1 under two preference setups and runs
 * PendingBackendNetworkRequestWorker once for each. The first setup is a metered connection with a
 * CELL_RULES limit of 16. The second is an unmetered connection with the DENY policy.
 */
package com.zenvodor.egambit.home.jobs;

import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;
import com.zenvodor.egambit.home.JobTest;

import app.scan.ScanSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * An upload over the policy's limit on a metered network is not sent: the request waits for an
 * unmetered network (status 6). One that the unmetered policy denies is not sent either (status 9).
 */
public class UploadLimitTest extends JobTest {

    @Test
    public void uploadOverMeteredLimitWaits() throws Exception {
        signIn();
        connect(false);
        // A limit of 16 is set so the upload of com.example.large exceeds it.
        ScanSettings.preferences.edit().putString("metered_policy", "CELL_RULES").putLong("metered_small", 16).commit();
        long packageId = queue("com.example.large", 4, 1, System.currentTimeMillis());

        run(PendingBackendNetworkRequestWorker.class);
        await(() -> request(packageId).status == 6);
        // The endpoint stays 4, whereas a sent upload moves to 3 as PendingRequestsTest shows.
        assertEquals(4, request(packageId).endpoint);
        // The unmetered worker must be enqueued so it can release the request later.
        assertFalse(work("unmetered_net_req_wkr").isEmpty());
    }

    @Test
    public void unmeteredUploadDeniedIsNotSent() throws Exception {
        signIn();
        connect(true);
        ScanSettings.preferences.edit().putString("unmetered_policy", "DENY").commit();
        long packageId = queue("com.example.denied", 4, 1, System.currentTimeMillis());

        run(PendingBackendNetworkRequestWorker.class);
        // The denied upload gets status 9, distinct from the 6 used for a request waiting on an
        // unmetered network.
        await(() -> request(packageId).status == 9);
    }
}
