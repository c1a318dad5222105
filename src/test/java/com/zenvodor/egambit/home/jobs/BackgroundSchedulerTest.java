package com.zenvodor.egambit.home.jobs;

import androidx.work.WorkInfo;

import com.zenvodor.egambit.common.workers.DelayedNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.PackageRemovedWorker;
import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.ScheduledNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.UnmeteredNetworkRequestWorker;
import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.workers.ProcessingRescanRequestWorker;

import app.core.BaseApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J18: the repository's worker enqueues, per request status, the unique work of the worker for it. */
public class BackgroundSchedulerTest extends JobTest {

    @Test
    public void eachStatusGetsItsWorker() throws Exception {
        long now = System.currentTimeMillis();
        queue("com.example.pending", 4, 1, now);
        queue("com.example.offline", 4, 3, now);
        queue("com.example.later", 3, 5, now);
        queue("com.example.wifi", 4, 6, now);
        queue("com.example.rescan", 1, 10, now);
        queue("com.example.removed", 5, 11, now);

        assertEquals(WorkInfo.State.SUCCEEDED, run(BaseApplication.repository.getWorkerClass()).getState());
        await(() -> !work("delayed_net_req_wkr").isEmpty());
        assertWorker("pending_net_req_wkr", PendingBackendNetworkRequestWorker.class);
        assertWorker("delayed_net_req_wkr", DelayedNetworkRequestWorker.class);
        assertWorker("scheduled_net_req_wkr", ScheduledNetworkRequestWorker.class);
        assertWorker("unmetered_net_req_wkr", UnmeteredNetworkRequestWorker.class);
        assertWorker("proc_rescan_request_wkr", ProcessingRescanRequestWorker.class);
        assertWorker("package_removed_wkr", PackageRemovedWorker.class);
    }

    private void assertWorker(String name, Class<?> worker) throws Exception {
        assertTrue(name, work(name).get(0).getTags().contains(worker.getName()));
    }
}
