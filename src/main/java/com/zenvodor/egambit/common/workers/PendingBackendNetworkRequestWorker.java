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

import e.a.l;
import e.a.o;
import e.a.p;
import e.a.q;
import e.a.s;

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
     * c_2 is emitted once the chain below is built and .l() is called on it, however many requests
     * were found.
     */
    @Override
    public p<ListenableWorker.Result> createWork() {
        p work = p.c(new s<ListenableWorker.Result>() {

            @Override
            public void a(q<ListenableWorker.Result> emitter) {
                final ScanRoutine routine = BaseApplication.repository;
                final ScanDatabase database = ScanRoutine.getDatabase();
                // The status-4 query is attached to the chain after the status-3 step.
                p<List<RequestWithPackage>> pendingRequests =
                        ((AppDatabase2) database.getDaoProvider()).queryRequestsByStatus(3);
                o scheduler = e.a.z.a.a_4;
                pendingRequests
                        .p(scheduler)
                        .h(new e.a.x.c_2() {
                            @Override
                            public Object a(Object o1) {
                                List<RequestWithPackage> list = (List<RequestWithPackage>) o1;
                                list.size();
                                // Both lists are filled in the same loop, so they have the same
                                // length and order: the i-th package belongs to the i-th request.
                                final ArrayList<RequestEntity> requests = new ArrayList<>();
                                ArrayList<PackageEntity> packages = new ArrayList<>();
                                for (RequestWithPackage t : list) {
                                    requests.add(t.request);
                                    packages.add(t.packageEntry);
                                }
                                // An empty status-3 list gives e.a.y.e.a.c_2.a, so
                                // DeleteListAction and updatePackages are skipped entirely.
                                return requests.size() == 0 ? e.a.y.e.a.c_2.a
                                        : e.a.b_2.g(new DeleteListAction(this, requests))
                                        .n(e.a.z.a.c)
                                        .b(routine.updatePackages(packages, new NoOpAction(this)))
                                        .n(scheduler);
                            }
                        })
                        .j()
                        .b(((AppDatabase2) database.getDaoProvider()).queryRequestsByStatus(4)
                                .p(scheduler)
                                .h(new e.a.x.c_2() {
                                    @Override
                                    public Object a(Object o1) {
                                        // Every status-4 request in the list is passed on to
                                        // RequestMapper.
                                        l requestObservable = l.f((List) o1);
                                        RequestMapper mapper = new RequestMapper(this);
                                        return requestObservable.flatMapCompletable(mapper);
                                    }
                                }))
                        .j()
                        .l();
                ((e.a.y.e.f.a.a_2) emitter).a(ListenableWorker.Result.success());
            }
        });
        e.a.x.a enqueueWorker = new e.a.x.a() {
            @Override
            public void run() {
                WorkManager.getInstance(PendingBackendNetworkRequestWorker.this.context)
                        .enqueue(OneTimeWorkRequest.from(BaseApplication.repository.getWorkerClass()));
            }
        };
        return p.w(work.doFinally(enqueueWorker));
    }
}
