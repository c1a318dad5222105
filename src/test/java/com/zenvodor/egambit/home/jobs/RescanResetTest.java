/*
 * Queues two endpoint 1 requests at status 10, one stamped five minutes ago and one stamped now.
 * It runs ProcessingRescanRequestWorker and checks which request it resets.
 */
package com.zenvodor.egambit.home.jobs;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.workers.ProcessingRescanRequestWorker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A rescan older than 4 minutes goes back to status 4, a recent one stays 10, and the scheduler runs again. */
public class RescanResetTest extends JobTest {

    @Test
    public void staleRescanIsReset() throws Exception {
        // Five minutes (300000 ms) is past the 4-minute cutoff, while the recent request is 0 ms
        // old.
        long stale = queue("com.example.stale", 1, 10, System.currentTimeMillis() - 5 * 60000);
        long recent = queue("com.example.recent", 1, 10, System.currentTimeMillis());

        run(ProcessingRescanRequestWorker.class);
        await(() -> request(stale).status == 4);
        assertEquals(10, request(recent).status);
        // The run must also have enqueued background_wkr.
        assertFalse(work("background_wkr").isEmpty());
    }
}
