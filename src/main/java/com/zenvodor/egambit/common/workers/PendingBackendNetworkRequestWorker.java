/*
 * Runs two database passes in order on RxJava's single scheduler: status-3 requests first, then
 * status-4 requests. They are chained with andThen, so the second query is subscribed only after
 * the first pass completes or its error has been swallowed. The whole chain is started with a bare
 * subscribe inside Single.create and is not waited on. As a result, doFinally queues the
 * repository's worker class when that Single ends, which can happen before either pass has
 * finished.
 */
package com.zenvodor.egambit.common.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.core.BaseApplication;
import app.database.query.AppDatabase2;
import app.database.query.PackageEntity;
import app.database.query.RequestEntity;
import app.database.query.RequestWithPackage;
import app.database.query.ScanDatabase;
import app.scan.ScanRoutine;
import app.work.handlers.DeleteListAction;
import app.work.handlers.NoOpAction;
import app.work.handlers.RequestMapper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles requests waiting for the backend: requests in status 3 are passed to
 * {@link DeleteListAction} and their packages updated, requests in status 4 are passed
 * to {@link RequestMapper}. The worker class of the repository is queued afterwards.
 */
public class PendingBackendNetworkRequestWorker extends RxWorker {

    public Context context;

    public PendingBackendNetworkRequestWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.context = appContext;
    }

    /**
     * success is emitted once the chain below is built and subscribed to, however many requests
     * were found.
     */
    @Override
    public Single<ListenableWorker.Result> createWork() {
        Single work = Single.create(new SingleOnSubscribe<ListenableWorker.Result>() {

            @Override
            public void subscribe(SingleEmitter<ListenableWorker.Result> emitter) {
                final ScanRoutine routine = BaseApplication.repository;
                final ScanDatabase database = ScanRoutine.getDatabase();
                Single<List<RequestWithPackage>> pendingRequests =
                        ((AppDatabase2) database.getDaoProvider()).queryRequestsByStatus(3);
                Scheduler scheduler = Schedulers.single();
                pendingRequests
                        .subscribeOn(scheduler)
                        .flatMapCompletable(new Function() {
                            @Override
                            public Object apply(Object requestList) {
                                List<RequestWithPackage> list = (List<RequestWithPackage>) requestList;
                                list.size();
                                final ArrayList<RequestEntity> requests = new ArrayList<>();
                                ArrayList<PackageEntity> packages = new ArrayList<>();
                                // The two lists are index-aligned: packages.get(i) is the package
                                // row of requests.get(i).
                                for (RequestWithPackage t : list) {
                                    requests.add(t.request);
                                    packages.add(t.packageEntry);
                                }
                                // An empty status-3 list gives Completable.complete(), so
                                // DeleteListAction and updatePackages are skipped entirely.
                                return requests.size() == 0 ? Completable.complete()
                                        : Completable.fromAction(new DeleteListAction(this, requests))
                                        .subscribeOn(Schedulers.io())
                                        .andThen(routine.updatePackages(packages, new NoOpAction(this)))
                                        .subscribeOn(scheduler);
                            }
                        })
                        .onErrorComplete()
                        .andThen(((AppDatabase2) database.getDaoProvider()).queryRequestsByStatus(4)
                                .subscribeOn(scheduler)
                                .flatMapCompletable(new Function() {
                                    @Override
                                    public Object apply(Object requestList) {
                                        // Each status-4 row is emitted on its own and mapped by
                                        // RequestMapper to a Completable. flatMapCompletable
                                        // subscribes to these Completables as rows arrive and
                                        // completes when all have completed. The first error ends
                                        // the pass, and onErrorComplete below then drops it.
                                        Observable requestObservable = Observable.fromIterable((List) requestList);
                                        RequestMapper mapper = new RequestMapper(this);
                                        return requestObservable.flatMapCompletable(mapper);
                                    }
                                }))
                        .onErrorComplete()
                        .subscribe();
                emitter.onSuccess(ListenableWorker.Result.success());
            }
        });
        Action enqueueWorker = new Action() {
            @Override
            public void run() {
                WorkManager.getInstance(PendingBackendNetworkRequestWorker.this.context)
                        .enqueue(OneTimeWorkRequest.from(BaseApplication.repository.getWorkerClass()));
            }
        };
        // doFinally runs after success or disposal. A plain enqueue is used, so every run adds
        // another request for the worker class.
        return work.doFinally(enqueueWorker);
    }
}
