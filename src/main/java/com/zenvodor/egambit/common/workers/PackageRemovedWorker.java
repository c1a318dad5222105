package com.zenvodor.egambit.common.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import androidx.room.RoomSQLiteQuery;
import c.s.l;

import app.core.BaseApplication;
import app.database.query.AppDatabase2;
import app.database.query.PackageEntity;
import app.database.query.PackageRequestCallableB;
import app.database.query.RequestWithPackage;
import app.scan.ScanRoutine;
import app.work.handlers.DeleteRecordsObserver;
import app.work.handlers.PackageRemovedConsumer;
import app.work.handlers.RetryOnErrorMapper;

import e.a.p;
import e.a.r;
import e.a.t;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the local records of removed packages whose requests are in status 11.
 */
public class PackageRemovedWorker extends RxWorker {

    public Context context;

    public PackageRemovedWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.context = appContext;
    }

    @Override
    public p<ListenableWorker.Result> createWork() {
        final AppDatabase2 dao = ((AppDatabase2) ScanRoutine.getDatabase().getDaoProvider());
        // Status 11 is the status PackageRemovedBroadcastReceiver stores when it queues a request
        // for a removed package.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT requests.requestId AS requests_requestId, requests.packageId AS requests_packageId, " +
                        "requests.endpoint AS requests_endpoint, requests.status AS requests_status, " +
                        "requests.timestamp AS requests_timestamp, requests.priority AS requests_priority, " +
                        "packages.* FROM requests " +
                        "LEFT JOIN packages ON requests.packageId = packages.packageId " +
                        "WHERE requests.status = 11 " +
                        "ORDER BY requests_priority DESC", 0);
        p requestsSingle = l.b(new PackageRequestCallableB(dao, query));

        return ((p) new Object() {
            public t<ListenableWorker.Result> process(p<List<RequestWithPackage>> source) {
                return new p<ListenableWorker.Result>() {
                    @Override
                    public void o(r<? super ListenableWorker.Result> observer) {
                        source.a(new r() {
                            @Override
                            public void a(Throwable error) {
                                observer.d(ListenableWorker.Result.retry());
                            }

                            @Override
                            public void d(Object o) {
                                List<RequestWithPackage> requestWithPackages = (List<RequestWithPackage>) o;
                                ArrayList requests = new ArrayList<>();
                                ArrayList<PackageEntity> packages = new ArrayList<>();
                                for (RequestWithPackage row : requestWithPackages) {
                                    // Only packages still tagged 999 are deleted. A status-11
                                    // request whose package has lost the tag is left in place, and
                                    // so is its package.
                                    if (row.packageEntry.status == 999) {
                                        requests.add(row.request);
                                        packages.add(row.packageEntry);
                                        continue;
                                    }
                                    new StringBuilder().append("apply: ").append(row.packageEntry)
                                            .append(" was tagged as to be removed but is not anymore").toString();
                                }

                                requestWithPackages.size();

                                // With no tagged package, deleteRecords is not called. Either way
                                // the run then reports c_2, whatever the deletion does.
                                if (requests.size() != 0) {
                                    BaseApplication.repository
                                            .deleteRecords(packages, null)
                                            .a(new DeleteRecordsObserver(this, packages));
                                }
                                observer.d(ListenableWorker.Result.success());
                            }

                            @Override
                            public void c(e.a.v.c_2 disposable) {
                            }
                        });
                    }
                };
            }
        }.process(requestsSingle))
                .e(new PackageRemovedConsumer(PackageRemovedWorker.this))
                .m(RetryOnErrorMapper.INSTANCE);
    }
}
