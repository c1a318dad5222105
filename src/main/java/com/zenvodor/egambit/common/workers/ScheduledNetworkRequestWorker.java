package com.zenvodor.egambit.common.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import androidx.room.RoomSQLiteQuery;
import c.s.l;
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

import e.a.p;
import io.reactivex.Completable;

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
    public p<ListenableWorker.Result> createWork() {
        ScanDatabase database = ScanRoutine.getDatabase();
        ScanDaoProvider provider = database.getDaoProvider();
        // The cutoff is read once, and the query compares with a strict <. For example, with a
        // cutoff of 1000, timestamp 999 is sent while 1000 waits for a later run.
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
        // Binds the cutoff to the single ? in the query; SQLite parameter indexes start at 1.
        query.bindLong(1, currentTimeMillis);

        return p.w(l.b(new ScheduledRequestCallable(dao, query))
                .p(e.a.z.a.a_4)
                .h(new e.a.x.c_2() {
                    @Override
                    public Object a(Object o1) {
                        List<RequestWithPackage> list = (List<RequestWithPackage>) o1;
                        ArrayList<RequestEntity> requests = new ArrayList<>();
                        for (RequestWithPackage c : list) {
                            RequestEntity r = c.request;
                            int endpoint = r.endpoint;
                            // Endpoints 1 and 2 move to status 4, endpoints 3 and 4 move to status
                            // 1, and any other endpoint keeps status 5. Every row is passed to
                            // SendListAction. UnmeteredNetworkRequestWorker maps the endpoints the
                            // opposite way.
                            if (endpoint != 1 && endpoint != 2) {
                                if (endpoint == 3 || endpoint == 4) {
                                    r.status = 1;
                                }
                            } else {
                                r.status = 4;
                                String packageName = c.packageEntry.name;
                            }
                            requests.add(r);
                        }
                        return e.a.b_2.g(new SendListAction(this, requests))
                                .n(e.a.z.a.a_4);
                    }
                })
                .j()
                //Queues the worker class of the repository once the statuses are written; the
                // result is always success.
                .andThen(Completable.fromAction(() -> WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(BaseApplication.repository.getWorkerClass()))))
                .toSingleDefault(ListenableWorker.Result.success()));
    }
}
