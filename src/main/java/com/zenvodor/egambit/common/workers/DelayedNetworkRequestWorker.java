/*
 * Loads every request in status 3 or 4, joined with its package row and ordered by highest
 * priority first. The list goes to RequestListMapper, which turns it into a Single built by
 * ProcessPendingRequests, and that Single's outcome becomes the work result. When the chain ends,
 * the repository's worker class is queued for one more run.
 */
package com.zenvodor.egambit.common.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.core.BaseApplication;
import app.database.query.AppDatabase2;
import app.database.query.PackageRequestCallableC;
import app.scan.ScanRoutine;

import io.reactivex.Single;
import io.reactivex.functions.Action;

public class DelayedNetworkRequestWorker extends RxWorker {

    public Context context;

    public DelayedNetworkRequestWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.context = appContext;
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        final ScanRoutine routine = BaseApplication.repository;
        final AppDatabase2 dao = ((AppDatabase2) ScanRoutine.getDatabase().getDaoProvider());
        // The LEFT JOIN keeps requests whose package row no longer exists; for those rows the
        // packages columns come back null. The final argument 0 is the number of bound parameters,
        // and this query has none.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT requests.requestId AS requests_requestId, requests.packageId AS requests_packageId, " +
                        "requests.endpoint AS requests_endpoint, requests.status AS requests_status, " +
                        "requests.timestamp AS requests_timestamp, requests.priority AS requests_priority, " +
                        "packages.* FROM requests " +
                        "LEFT JOIN packages ON requests.packageId = packages.packageId " +
                        "WHERE requests.status = 3 OR requests.status = 4 ORDER BY requests_priority DESC", 0);
        // flatMap runs the mapper once, on the whole list, so ProcessPendingRequests gets every
        // matching row in a single call.
        Single requests = RxRoom.createSingle(new PackageRequestCallableC(dao, query)).flatMap(new RequestListMapper(this, routine));
        Action enqueueWorker = new Action() {
            @Override
            public void run() {
                WorkManager.getInstance(DelayedNetworkRequestWorker.this.context)
                        .enqueue(OneTimeWorkRequest.from(BaseApplication.repository.getWorkerClass()));
            }
        };
        // doFinally runs after success, error or disposal, so the follow-up worker is queued even
        // when processing fails. A plain enqueue is used, not unique work, so every run of this
        // worker adds another request.
        return requests.doFinally(enqueueWorker);
    }
}
