/*
 * Loads the due status-5 requests with their package rows on RxJava's single scheduler and
 * rewrites each request's status from its endpoint. Endpoints 1 and 2 become status 4, endpoints 3
 * and 4 become status 1, and any other endpoint keeps status 5 but is still passed on. The whole
 * list then goes to SendListAction in query order. Errors from the query or the send are swallowed
 * before the follow-up worker is queued.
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
import app.database.query.ScanDaoProvider;
import app.database.query.ScanDatabase;
import app.core.database.ScheduledRequestCallable;
import app.scan.ScanRoutine;
import app.work.handlers.SendListAction;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the scheduled requests (status 5) whose timestamp has passed
 * and queues the worker class of the repository.
 */
public class ScheduledNetworkRequestWorker extends RxWorker {

    public Context context;

    public ScheduledNetworkRequestWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.context = appContext;
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        ScanDatabase database = ScanRoutine.getDatabase();
        ScanDaoProvider provider = database.getDaoProvider();
        // The current time is read once, when the work is built. Because the comparison is
        // strictly less than, a request stamped at exactly this millisecond waits for a later run;
        // for example, timestamp 1000 with now 1000 is not selected.
        long currentTimeMillis = System.currentTimeMillis();
        AppDatabase2 dao = (AppDatabase2) provider;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT requests.requestId AS requests_requestId, requests.packageId AS requests_packageId, " +
                        "requests.endpoint AS requests_endpoint, requests.status AS requests_status, " +
                        "requests.timestamp AS requests_timestamp, requests.priority AS requests_priority, " +
                        "packages.* FROM requests " +
                        "LEFT JOIN packages ON requests.packageId = packages.packageId  " +
                        "WHERE requests.status = 5 AND requests.timestamp < ? " +
                        "ORDER BY requests_priority DESC, requests_endpoint ASC", 1);
        // This binds the query's only placeholder, which is index 1 because SQLite parameters are
        // 1-based.
        query.bindLong(1, currentTimeMillis);

        return RxRoom.createSingle(new ScheduledRequestCallable(dao, query))
                .subscribeOn(Schedulers.single())
                .flatMapCompletable(new Function() {
                    @Override
                    public Object apply(Object requestList) {
                        List<RequestWithPackage> list = (List<RequestWithPackage>) requestList;
                        ArrayList<RequestEntity> requests = new ArrayList<>();
                        for (RequestWithPackage row : list) {
                            RequestEntity request = row.request;
                            int endpoint = request.endpoint;
                            // For example: endpoint 2 gives status 4, endpoint 3 gives status 1,
                            // and endpoint 7 stays at 5.
                            if (endpoint != 1 && endpoint != 2) {
                                if (endpoint == 3 || endpoint == 4) {
                                    request.status = 1;
                                }
                            } else {
                                request.status = 4;
                                String packageName = row.packageEntry.name;
                            }
                            // Every row is added whatever its endpoint, so an endpoint outside 1
                            // to 4 is passed on unchanged.
                            requests.add(request);
                        }
                        // SendListAction is still run when the query returns no rows; it then gets
                        // an empty list.
                        return Completable.fromAction(new SendListAction(this, requests))
                                .subscribeOn(Schedulers.single());
                    }
                })
                .onErrorComplete()
                //Queues the worker class of the repository once the statuses are written; the
                // result is always success.
                .andThen(Completable.fromAction(() -> WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(BaseApplication.repository.getWorkerClass()))))
                .toSingleDefault(ListenableWorker.Result.success());
    }
}
