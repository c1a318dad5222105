/*
 * Loads every request with status 10 on endpoint 1, joined with its package and ordered by
 * priority descending. Requests whose timestamp is at least four minutes old are set to status 4,
 * and the whole list is written back through RequestsUpdateTask on the single scheduler. The
 * query-and-update chain is subscribed without being awaited. BackgroundWorker is then enqueued
 * again under the unique name background_wkr, and the worker reports success.
 */
package com.zenvodor.egambit.home.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.zenvodor.egambit.home.data.AppDatabase;

import app.common.base.core.App;
import app.common.base.core.db.RequestDaoImpl;
import app.database.query.RequestWithPackage;
import app.common.base.core.db.RequestWithPackageCallable;
import app.common.base.service.runtime.AppController;
import app.common.base.service.tasks.RequestsUpdateTask;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProcessingRescanRequestWorker extends RxWorker {

    public static final int INITIAL_ATTEMPTS = 0;
    /**
     * Four minutes, 240000 ms: a status-10 request whose timestamp plus this is at or before the
     * current time counts as stale.
     */
    public static final long RESCAN_AGE_MILLIS = TimeUnit.MINUTES.toMillis(4);

    public ProcessingRescanRequestWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        return Single.create(new SingleOnSubscribe<Result>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Result> emitter) {
                //Look for every request in status 10 on endpoint 1
                AppDatabase database = AppController.getDatabase();
                RequestDaoImpl requestDao = database.requestDao();
                // The LEFT JOIN keeps requests with no matching package row, leaving their package
                // columns null, and the requests_ aliases set the request columns apart from
                // packages.*.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT requests.requestId AS requests_requestId, requests.packageId AS requests_packageId, requests.endpoint AS requests_endpoint, requests.status AS requests_status, requests.timestamp AS requests_timestamp, requests.priority AS requests_priority, packages.* FROM requests LEFT JOIN packages ON requests.packageId = packages.packageId WHERE requests.status = 10 AND requests.endpoint = 1 ORDER BY requests_priority DESC",
                        0);
                // The Room read and the update both run on Schedulers.single(), off the thread
                // that runs this body.
                RxRoom.createSingle(new RequestWithPackageCallable(requestDao, query)).subscribeOn(Schedulers.single()).flatMapCompletable(new Function<List<RequestWithPackage>, Completable>() {
                    @Override
                    public Completable apply(List<RequestWithPackage> requestsWithPackage) {
                        requestsWithPackage.size();
                        List updatedStatusRequests = new ArrayList<>();
                        for(RequestWithPackage req : requestsWithPackage){
                            //Requests older than the rescan age go back to status 4
                            if(req.request.timestamp + RESCAN_AGE_MILLIS <= System.currentTimeMillis()){
                                req.request.status = 4;
                            } else {
                                long timestamp = req.request.timestamp;
                                System.currentTimeMillis();
                                long startTimestamp = req.request.timestamp;
                                System.currentTimeMillis();
                            }

                            // Each fetched request is added whether or not its status changed, so
                            // the update writes back the whole list.
                            updatedStatusRequests.add(req.request);
                        }

                        // The action receives this function and the list, and it runs only when
                        // the chain is subscribed below.
                        return Completable.fromAction(new RequestsUpdateTask(
                                this,
                                updatedStatusRequests
                        )).subscribeOn(Schedulers.single());
                    }
                }).subscribe();

                //Enqueue the background worker again
                WorkManager.getInstance(App.context)
                        .enqueueUniqueWork("background_wkr", ExistingWorkPolicy.APPEND,
                                new OneTimeWorkRequest.Builder(BackgroundWorker.class).setConstraints(Constraints.NONE).build());

                // Success is reported right after enqueueing, whether or not the subscribed query
                // and update have finished.
                emitter.onSuccess(Result.success());
            }
        });
    }
}
