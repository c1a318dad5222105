/*
 * Counts the stored requests per status in one grouped Room query. For each status with a positive
 * count, it builds a one-time work request and enqueues it as unique work under a name tied to
 * that status. The query result flows through flatMapCompletable, which fills a name-to-request
 * map and then enqueues each entry with WorkManager. Statuses 3 and 4 instead hand a builder and
 * that same map to a callback run on the app executor. The Completable becomes a Single that
 * yields success once the function completes, and any error in the chain becomes a retry result.
 */
package com.zenvodor.egambit.home.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import com.zenvodor.egambit.common.workers.DelayedNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.PackageRemovedWorker;
import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.ScheduledNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.UnmeteredNetworkRequestWorker;

import app.common.base.core.db.RequestDaoImpl;
import app.common.base.core.db.RequestStatusCountCallable;
import app.common.base.core.db.StatusCount;
import app.common.base.service.runtime.AppController;
import app.common.base.service.tasks.BackgroundCalls2DbCallback;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.completable.CompletableEmpty;
import io.reactivex.internal.operators.completable.CompletableToSingle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Schedules a work request for each status found among the stored requests
 */
public class BackgroundWorker extends RxWorker {

    /**
     * Application context kept from the constructor; the flatMap function reads it later to get
     * the WorkManager instance.
     */
    public Context context;

    public BackgroundWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;
    }

    @Override
    public Single<Result> createWork() {
        RequestDaoImpl requestDao = AppController.getDatabase().requestDao();
        // Grouping on status and sorting ascending gives one row per status with its count, lowest
        // status first; the query takes zero bind arguments.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(requestId) AS count,status FROM requests GROUP BY status ORDER BY status ASC", 0);
        // RxRoom.createSingle runs the callable against the DAO and emits the StatusCount list
        // once; nothing runs until WorkManager subscribes to the Single returned below.
        Completable scheduling = RxRoom.createSingle(new RequestStatusCountCallable(requestDao, query))
                .flatMapCompletable(new Function<List<StatusCount>, Completable>() {
                    // Runs once per query result: builds the map from the rows, enqueues its
                    // entries, then completes at once.
                    @Override
                    public Completable apply(List<StatusCount> statusCounts) {
                        //Statuses mapped to their work requests, these will be appended
                        Map<String, WorkRequest> statusesWork = new HashMap<>();

                        //Enqueue all work requests
                        for(StatusCount statusCount : statusCounts){
                            // A status whose count is zero gets no work request.
                            if(statusCount.count > 0) {
                                //Based on status, create a worker request and append it in the queue
                                WorkRequest req = null;
                                switch(statusCount.status) {
                                    // Statuses 3 and 4 share this branch: req stays null and
                                    // nothing is put in the map here, and the builder is passed on
                                    // unbuilt.
                                    case 3:
                                    case 4:
                                        //The callback decides about the delayed request
                                        OneTimeWorkRequest.Builder delayedReq = new OneTimeWorkRequest.Builder(DelayedNetworkRequestWorker.class)
                                                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());
                                        // The callback gets this function, the shared map and the
                                        // builder, and runs on the executor from AppController
                                        // rather than inline on this thread.
                                        AppController.getInstance().getExecutor().execute(new BackgroundCalls2DbCallback(this, statusesWork, delayedReq));
                                        break;
                                    // TimeUnit.SECONDS.toMillis(5L) gives 5000, passed with
                                    // MILLISECONDS, so the request waits 5 s and then needs any
                                    // connection.
                                    case 1:
                                        //Retried after 5 seconds
                                        req = new OneTimeWorkRequest.Builder(PendingBackendNetworkRequestWorker.class)
                                                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                                                .setInitialDelay(
                                                        TimeUnit.SECONDS.toMillis(5L),
                                                        TimeUnit.MILLISECONDS
                                                ).build();
                                        statusesWork.put("pending_net_req_wkr", req);
                                        break;
                                    // Status 5 waits one minute and needs a connection.
                                    case 5:
                                        //Once per minute in any case
                                        req = new OneTimeWorkRequest.Builder(ScheduledNetworkRequestWorker.class)
                                                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                                                .setInitialDelay(1, TimeUnit.MINUTES)
                                                .build();
                                        statusesWork.put("scheduled_net_req_wkr", req);
                                        break;
                                    // Status 10 schedules ProcessingRescanRequestWorker, which
                                    // enqueues this worker again under the name background_wkr
                                    // when it runs.
                                    case 10:
                                        req = new OneTimeWorkRequest.Builder(ProcessingRescanRequestWorker.class)
                                                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                                                .setInitialDelay(1, TimeUnit.MINUTES)
                                                .build();
                                        statusesWork.put("proc_rescan_request_wkr", req);
                                        break;
                                    // Status 11 has a zero initial delay, so it runs as soon as a
                                    // connection is available.
                                    case 11:
                                        req = new OneTimeWorkRequest.Builder(PackageRemovedWorker.class)
                                                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                                                .setInitialDelay(0L, TimeUnit.MILLISECONDS)
                                                .build();
                                        statusesWork.put("package_removed_wkr", req);
                                        break;
                                    // Status 6 is the only case that requires an unmetered network
                                    // rather than any connection.
                                    case 6:
                                        req = new OneTimeWorkRequest.Builder(UnmeteredNetworkRequestWorker.class)
                                                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build())
                                                .setInitialDelay(0L, TimeUnit.MILLISECONDS)
                                                .build();
                                        statusesWork.put("unmetered_net_req_wkr", req);
                                        break;
                                    // Listing these statuses keeps them out of the default branch,
                                    // so they are not logged as unmatched.
                                    case 2:
                                    case 7:
                                    case 8:
                                    case 9:
                                        //No work is scheduled for these statuses
                                        break;
                                    // Any other status is only logged, and the loop goes on with
                                    // the next row.
                                    default:
                                        Log.e("background_wkr", "onSuccess: UNMATCHED status "+statusCount.status+"!");
                                        break;
                                }
                            }
                        }

                        statusesWork.size();

                        WorkManager workManager = WorkManager.getInstance(context);
                        // APPEND_OR_REPLACE chains each request after any unfinished work under
                        // the same name, so repeated runs queue up instead of replacing each
                        // other; a chain that failed or was cancelled is replaced, not inherited.
                        // The cast holds because every value put in the map is a
                        // OneTimeWorkRequest.
                        for(Map.Entry<String, WorkRequest> worker : statusesWork.entrySet()) {
                            //Create or append each new request
                            Operation operation = workManager.enqueueUniqueWork(
                                    worker.getKey(),
                                    ExistingWorkPolicy.APPEND_OR_REPLACE,
                                    (OneTimeWorkRequest) worker.getValue()
                            );

                            operation.toString();
                        }

                        // The returned Operation is not awaited, so this Completable finishes as
                        // soon as each request has been handed to WorkManager.
                        return CompletableEmpty.INSTANCE;
                    }
                });

        // Supplies the value that CompletableToSingle emits when the scheduling Completable
        // completes.
        Callable<Result> onComplete = new Callable<Result>() {
            @Override
            public Result call() {
                return Result.success();
            }
        };
        // Because a supplier is given, the null completion value goes unused; errors from the
        // query or the function still arrive as errors.
        Single<Result> work = new CompletableToSingle<>(scheduling, onComplete, null);

        //On error, the work is retried
        Single<Result> retry = new Single<Result>() {
            @Override
            public void subscribeActual(SingleObserver<? super Result> observer) {
                // Emits retry synchronously to whichever observer subscribes.
                observer.onSuccess(Result.retry());
            }
        };
        // Any error from the query, the function or enqueueing becomes Result.retry(), so
        // WorkManager runs the worker again later instead of marking it failed.
        return work.onErrorResumeNext(retry);
    }
}
