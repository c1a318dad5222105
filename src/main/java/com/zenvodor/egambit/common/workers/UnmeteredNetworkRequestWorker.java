/*
 * Loads the status-6 requests with their package rows on RxJava's single scheduler and rewrites
 * each status from its endpoint. Endpoints 1 and 2 become status 1, endpoints 3 and 4 become
 * status 4, and any other endpoint stays at 6 but is still passed on. The statuses for 1–2 and 3–4
 * are the reverse of ScheduledNetworkRequestWorker's. The list then goes to
 * SendUnmeteredListAction, and the follow-up worker is queued only after that action completes.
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
import app.database.query.RequestEntity;
import app.database.query.RequestWithPackage;
import app.database.query.ScanDatabase;
import app.core.database.UnmeteredRequestCallable;
import app.scan.ScanRoutine;
import app.work.handlers.SendUnmeteredListAction;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the requests waiting for an unmetered network (status 6)
 * and queues the worker class of the repository.
 */
public class UnmeteredNetworkRequestWorker extends RxWorker {

    public Context context;

    public UnmeteredNetworkRequestWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.context = appContext;
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        ScanDatabase database = ScanRoutine.getDatabase();
        AppDatabase2 dao = (AppDatabase2) database.getDaoProvider();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT requests.requestId AS requests_requestId, requests.packageId AS requests_packageId, " +
                        "requests.endpoint AS requests_endpoint, requests.status AS requests_status, " +
                        "requests.timestamp AS requests_timestamp, requests.priority AS requests_priority, " +
                        "packages.* FROM requests " +
                        "LEFT JOIN packages ON requests.packageId = packages.packageId " +
                        "WHERE requests.status = 6 " +
                        "ORDER BY requests_priority ASC, requests_endpoint DESC", 0);

        return RxRoom.createSingle(new UnmeteredRequestCallable(dao, query))
                .subscribeOn(Schedulers.single())
                .flatMapCompletable(new Function() {
                    @Override
                    public Object apply(Object requestList) {
                        List<RequestWithPackage> list = (List<RequestWithPackage>) requestList;
                        ArrayList<RequestEntity> requests = new ArrayList<>();
                        for (RequestWithPackage row : list) {
                            RequestEntity request = row.request;
                            int endpoint = request.endpoint;
                            // For example: endpoint 1 gives status 1, endpoint 4 gives status 4,
                            // and endpoint 9 stays at 6.
                            if (endpoint != 1 && endpoint != 2) {
                                if (endpoint == 3 || endpoint == 4) {
                                    request.status = 4;
                                }
                            } else {
                                request.status = 1;
                            }
                            requests.add(request);
                        }
                        // SendUnmeteredListAction is still run on an empty list when no status-6
                        // row exists.
                        return Completable.fromAction(new SendUnmeteredListAction(this, requests))
                                .subscribeOn(Schedulers.single());
                    }
                })
                // The repository's worker class is queued once the statuses are written, even
                // when no status-6 request was found; a failure is retried.
                .andThen(Completable.fromAction(() -> WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(BaseApplication.repository.getWorkerClass()))))
                .toSingleDefault(ListenableWorker.Result.success())
                .onErrorReturnItem(ListenableWorker.Result.retry());
    }
}
