/*
 * Completes package removals: it reads every request in status 11 joined with its package row and
 * keeps the rows whose package status is still 999. Those packages go to the repository's
 * deleteRecords. An anonymous object's process method hand-builds a Single that maps a query error
 * to retry and any query result to success. That result then passes through
 * PackageRemovedConsumer, and any error is mapped by RetryOnErrorMapper.
 */
package com.zenvodor.egambit.common.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import app.core.BaseApplication;
import app.database.query.AppDatabase2;
import app.database.query.PackageEntity;
import app.database.query.PackageRequestCallableC;
import app.database.query.RequestWithPackage;
import app.scan.ScanRoutine;
import app.work.handlers.DeleteRecordsObserver;
import app.work.handlers.PackageRemovedConsumer;
import app.work.handlers.RetryOnErrorMapper;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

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
    public Single<ListenableWorker.Result> createWork() {
        final AppDatabase2 dao = ((AppDatabase2) ScanRoutine.getDatabase().getDaoProvider());
        // The LEFT JOIN keeps requests whose package row is gone. Rows come highest priority
        // first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT requests.requestId AS requests_requestId, requests.packageId AS requests_packageId, " +
                        "requests.endpoint AS requests_endpoint, requests.status AS requests_status, " +
                        "requests.timestamp AS requests_timestamp, requests.priority AS requests_priority, " +
                        "packages.* FROM requests " +
                        "LEFT JOIN packages ON requests.packageId = packages.packageId " +
                        "WHERE requests.status = 11 " +
                        "ORDER BY requests_priority DESC", 0);
        Single requestsSingle = RxRoom.createSingle(new PackageRequestCallableC(dao, query));

        // process can be called on new Object() {...} because that expression has the anonymous
        // class's own type, which makes its public method visible.
        return ((Single) new Object() {
            public SingleSource<ListenableWorker.Result> process(Single<List<RequestWithPackage>> source) {
                return new Single<ListenableWorker.Result>() {
                    @Override
                    protected void subscribeActual(SingleObserver<? super ListenableWorker.Result> observer) {
                        // The query Single is subscribed each time the returned Single is
                        // subscribed, so every subscription runs the query again.
                        source.subscribe(new SingleObserver() {
                            @Override
                            public void onError(Throwable error) {
                                // A query failure is reported as a retry value through onSuccess,
                                // not as an error, so onErrorReturn at the end never sees it.
                                observer.onSuccess(ListenableWorker.Result.retry());
                            }

                            @Override
                            public void onSuccess(Object requestList) {
                                List<RequestWithPackage> requestWithPackages = (List<RequestWithPackage>) requestList;
                                ArrayList requests = new ArrayList<>();
                                ArrayList<PackageEntity> packages = new ArrayList<>();
                                for (RequestWithPackage row : requestWithPackages) {
                                    // For example, if package A has status 999 and package B has
                                    // status 0, only A and its request are collected. B's row and
                                    // request stay untouched.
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
                                // the run then reports success, whatever the deletion does.
                                if (requests.size() != 0) {
                                    BaseApplication.repository
                                            .deleteRecords(packages, null)
                                            .subscribe(new DeleteRecordsObserver(this, packages));
                                }
                                observer.onSuccess(ListenableWorker.Result.success());
                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }
                        });
                    }
                };
            }
        }.process(requestsSingle))
                .doOnSuccess(new PackageRemovedConsumer(PackageRemovedWorker.this))
                .onErrorReturn(RetryOnErrorMapper.INSTANCE);
    }
}
