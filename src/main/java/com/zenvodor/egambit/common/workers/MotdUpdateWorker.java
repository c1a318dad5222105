/*
 * Refreshes the message of the day through the repository and turns the outcome into a WorkManager
 * result. shouldUpdateMotd is checked first. When an update is due, updateMotd is waited on
 * synchronously inside Single.create, so the update holds the thread that RxWorker subscribes on
 * until it finishes.
 */
package com.zenvodor.egambit.common.workers;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import app.core.BaseApplication;
import app.scan.ScanRoutine;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.plugins.RxJavaPlugins;

import retrofit2.HttpException;

import java.net.UnknownHostException;
import java.util.Map;

public class MotdUpdateWorker extends RxWorker {

    public Context context;

    public MotdUpdateWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.context = appContext;
    }

    /**
     * When no update is due, or the host cannot be resolved, the result is retry. A finished update
     * gives success. Any other error goes to the emitter as an error.
     */
    @Override
    public Single<ListenableWorker.Result> createWork() {

        return Single.create(new SingleOnSubscribe<ListenableWorker.Result>() {

            @Override
            public void subscribe(SingleEmitter<ListenableWorker.Result> emitter) {
                ListenableWorker.Result result;
                if (!BaseApplication.repository.shouldUpdateMotd()) {
                    for (Map.Entry entry : ScanRoutine.preferences.getAll().entrySet()) {
                        String key = (String) entry.getKey();
                        entry.getValue().toString();
                    }
                    // Returning retry means WorkManager runs this worker again after its backoff
                    // delay. The worker therefore keeps checking until an update is due.
                    result = ListenableWorker.Result.retry();
                } else {
                    Completable motdUpdate =
                            BaseApplication.repository
                                    .updateMotd(MotdUpdateWorker.this.context);
                    // blockingGet waits for the Completable to end, then returns its error, or
                    // null if it completed.
                    Throwable t = motdUpdate.blockingGet();
                    if (t != null) {
                        if (!(t instanceof UnknownHostException)) {
                            // HttpException errors still reach the emitter but are not logged.
                            if (!(t instanceof HttpException))
                                Log.w("motd_update_wkr", "onError: " + t);
                            // tryOnError returns false when the emitter is already disposed. The
                            // error is then sent to RxJavaPlugins' global handler instead of being
                            // dropped.
                            if (!emitter.tryOnError(t)) {
                                RxJavaPlugins.onError(t);
                            }
                            // The early return keeps onSuccess below from running, because a
                            // Single may signal only once.
                            return;
                        } else {
                            // A host-resolution failure is treated as temporary, so WorkManager
                            // schedules another attempt instead of failing the work.
                            result = ListenableWorker.Result.retry();
                        }
                    } else {
                        result = ListenableWorker.Result.success();
                    }
                }
                emitter.onSuccess(result);
            }
        });
    }
}
