/*
 * Seeds six user apps, each with one request of a different status and endpoint, and runs the
 * repository's worker to completion. It then checks that each expected unique work name holds a
 * request for the matching worker class. A pending work that is enqueued and cancelled beforehand
 * checks that the new pending work is still enqueued.
 */
package com.zenvodor.egambit.home.jobs;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zenvodor.egambit.common.workers.DelayedNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.PackageRemovedWorker;
import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.ScheduledNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.UnmeteredNetworkRequestWorker;
import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.workers.ProcessingRescanRequestWorker;

import app.core.BaseApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The repository's worker enqueues, per request status, the unique work of the worker for it. */
public class BackgroundSchedulerTest extends JobTest {

    @Test
    public void eachStatusGetsItsWorker() throws Exception {
        // All requests share one timestamp, so none of them is older than another.
        long now = System.currentTimeMillis();
        queue("com.example.pending", 4, 1, now);
        queue("com.example.offline", 4, 3, now);
        queue("com.example.later", 3, 5, now);
        queue("com.example.wifi", 4, 6, now);
        queue("com.example.rescan", 1, 10, now);
        queue("com.example.removed", 5, 11, now);
        // An earlier pending worker that was cancelled does not take the new one with it.
        WorkManager.getInstance(app).enqueueUniqueWork("pending_net_req_wkr", ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(PendingBackendNetworkRequestWorker.class).setInitialDelay(1, TimeUnit.HOURS).build()).getResult().get();
        WorkManager.getInstance(app).cancelUniqueWork("pending_net_req_wkr").getResult().get();

        assertEquals(WorkInfo.State.SUCCEEDED, run(BaseApplication.repository.getWorkerClass()).getState());
        // Gives the repository worker's enqueues time to appear; await fails after 15 s if they
        // never do.
        await(() -> !work("delayed_net_req_wkr").isEmpty());
        assertWorker("pending_net_req_wkr", PendingBackendNetworkRequestWorker.class);
        assertWorker("delayed_net_req_wkr", DelayedNetworkRequestWorker.class);
        assertWorker("scheduled_net_req_wkr", ScheduledNetworkRequestWorker.class);
        assertWorker("unmetered_net_req_wkr", UnmeteredNetworkRequestWorker.class);
        assertWorker("proc_rescan_request_wkr", ProcessingRescanRequestWorker.class);
        assertWorker("package_removed_wkr", PackageRemovedWorker.class);
        // The cancelled entry may still be listed, so the check needs at least one entry that is
        // ENQUEUED.
        assertTrue(work("pending_net_req_wkr").stream().anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED));
    }

    private void assertWorker(String name, Class<?> worker) throws Exception {
        // WorkManager tags each request with its worker's class name; get(0) throws if the name
        // has no work.
        assertTrue(name, work(name).get(0).getTags().contains(worker.getName()));
    }
}
