/*
 * Signs in, goes online and queues a request for com.example.offline, then runs
 * DelayedNetworkRequestWorker and awaits that package's request row showing endpoint 4 and status
 * 1.
 */
package com.zenvodor.egambit.home.jobs;

import com.zenvodor.egambit.common.workers.DelayedNetworkRequestWorker;
import com.zenvodor.egambit.home.JobTest;

import app.database.query.RequestEntity;

import org.junit.Test;

/** A request that found no connection is sent again; its processing queries the hash, and the backend asks for the APK. */
public class DelayedRequestsTest extends JobTest {

    @Test
    public void offlineRequestIsSentAgain() throws Exception {
        signIn();
        connect(true);
        long packageId = queue("com.example.offline", 1, 3, System.currentTimeMillis());

        // The request is queued before the worker runs, so the worker finds it waiting.
        run(DelayedNetworkRequestWorker.class);
        await(() -> {
            RequestEntity request = request(packageId);
            return request.endpoint == 4 && request.status == 1;
        });
    }
}
