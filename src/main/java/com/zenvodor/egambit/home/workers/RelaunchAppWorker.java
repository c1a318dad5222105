package com.zenvodor.egambit.home.workers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.zenvodor.egambit.home.activities.SplashActivity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Sends a RUN broadcast addressed to SplashActivity.
 */
public class RelaunchAppWorker extends RxWorker {

    /**
     * Set once in the constructor and used to build and send the relaunch broadcast.
     */
    public Context context;

    public RelaunchAppWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        // This work has no Retry or Failure path. It reports Success right after the broadcast is
        // sent.
        return Single.create(new SingleOnSubscribe<Result>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Result> emitter) {
                // The intent names SplashActivity explicitly through the application context, so
                // it does not depend on this worker's context.
                Intent relaunchServicesIntent = new Intent(context.getApplicationContext(), SplashActivity.class);
                relaunchServicesIntent.setAction(Intent.ACTION_RUN);
                context.sendBroadcast(relaunchServicesIntent);

                //Ending the flow
                emitter.onSuccess(new Result.Success());
            }
        });
    }
}
