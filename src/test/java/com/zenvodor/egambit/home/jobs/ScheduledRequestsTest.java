/*
 * Queues three scheduled requests at status 5: two due a second ago and one due in a minute. It
 * runs ScheduledNetworkRequestWorker once and checks each status.
 */
package com.zenvodor.egambit.home.jobs;

import com.zenvodor.egambit.common.workers.ScheduledNetworkRequestWorker;
import com.zenvodor.egambit.home.JobTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Scheduled requests that are due go back to status 4 (endpoints 1, 2) or 1 (endpoints 3, 4); others wait. */
public class ScheduledRequestsTest extends JobTest {

    @Test
    public void dueRequestsAreReleased() throws Exception {
        long past = System.currentTimeMillis() - 1000;
        long process = queue("com.example.process", 1, 5, past);
        long query = queue("com.example.query", 3, 5, past);
        // Here the timestamp is the due time, and being 60000 ms ahead keeps this request at
        // status 5.
        long later = queue("com.example.later", 3, 5, System.currentTimeMillis() + 60000);

        run(ScheduledNetworkRequestWorker.class);
        await(() -> request(process).status == 4);
        await(() -> request(query).status == 1);
        assertEquals(5, request(later).status);
    }
}
