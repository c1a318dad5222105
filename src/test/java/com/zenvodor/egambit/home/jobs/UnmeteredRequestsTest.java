/*
 * Queues two requests at status 6, one for endpoint 1 and one for endpoint 4. It runs
 * UnmeteredNetworkRequestWorker once and awaits each expected status.
 */
package com.zenvodor.egambit.home.jobs;

import com.zenvodor.egambit.common.workers.UnmeteredNetworkRequestWorker;
import com.zenvodor.egambit.home.JobTest;

import org.junit.Test;

/** Requests waiting for an unmetered network go back to status 1 (endpoints 1, 2) or 4 (endpoints 3, 4). */
public class UnmeteredRequestsTest extends JobTest {

    @Test
    public void waitingRequestsAreReleased() throws Exception {
        long process = queue("com.example.process", 1, 6, System.currentTimeMillis());
        long upload = queue("com.example.upload", 4, 6, System.currentTimeMillis());

        run(UnmeteredNetworkRequestWorker.class);
        // Each status is awaited because the worker writes them after run returns.
        await(() -> request(process).status == 1);
        await(() -> request(upload).status == 4);
    }
}
