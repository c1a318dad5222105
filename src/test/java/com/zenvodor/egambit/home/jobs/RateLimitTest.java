/*
 * Stores a package and a query request for it, and makes the test backend answer with a 30-second
 * rate limit. It then sends the request and checks the stored request's status and timestamp and
 * the scheduled worker it enqueues.
 */
package com.zenvodor.egambit.home.jobs;

import androidx.work.WorkInfo;

import com.zenvodor.egambit.home.JobTest;

import app.dashboard.PackageInput;
import app.database.query.AppDatabase2;
import app.database.query.PackageEntity;
import app.database.query.RequestEntity;
import app.network.NetworkHelper;
import app.scan.ScanRoutine;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A rate limit: the request is scheduled (status 5) until the backend's Retry-After, and the scheduled worker is enqueued. */
public class RateLimitTest extends JobTest {

    @Test
    public void rateLimitSchedulesRequest() throws Exception {
        signIn();
        install("com.example.fresh", "fresh".getBytes(), false);
        PackageEntity fresh = store("com.example.fresh");
        // A request to query the package again (action 1), as a scan stores it.
        long requestId = background(() -> ((AppDatabase2) ScanRoutine.getInstance().getDaoProvider()).insert(NetworkHelper.buildRequest(fresh.packageId, 1, 4, 1)));
        backend.setRateLimited(30);
        long before = System.currentTimeMillis();

        // onErrorComplete keeps any error from the send off the test thread, where RxJava would
        // otherwise report it as undeliverable. The outcome is read from the database instead.
        ScanRoutine.getInstance().sendRequest(requestId, new PackageInput("com.example.fresh")).subscribeOn(Schedulers.io()).onErrorComplete().subscribe();
        await(() -> background(() -> ScanRoutine.getInstance().getDaoProvider().getRequest(fresh.packageId)).status == 5);
        RequestEntity request = background(() -> ScanRoutine.getInstance().getDaoProvider().getRequest(fresh.packageId));
        // The timestamp must lie between the pre-send time plus 30000 ms and now plus 30000 ms. So
        // the 30 seconds from Retry-After were added to the time of sending.
        assertTrue(request.timestamp >= before + 30000 && request.timestamp <= System.currentTimeMillis() + 30000);
        // The worker can be enqueued after the status is written, so it is awaited separately from
        // the status.
        await(() -> !work("scheduled_net_req_wkr").isEmpty());
        assertEquals(WorkInfo.State.ENQUEUED, work("scheduled_net_req_wkr").get(0).getState());
    }
}
