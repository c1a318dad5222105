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
 * Starts SplashActivity with a RUN intent.
 */
public class RelaunchAppWorker extends RxWorker {

    /**
     * Set once in the constructor and used to build and start the relaunch intent.
     */
    public Context context;

    public RelaunchAppWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        // This work has no Retry or Failure path. It reports Success right after the activity is
        // started.
        return Single.create(new SingleOnSubscribe<Result>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Result> emitter) {
                // The intent names SplashActivity explicitly through the application context, so
                // it does not depend on this worker's context.
                Intent relaunchServicesIntent = new Intent(context.getApplicationContext(), SplashActivity.class);
                relaunchServicesIntent.setAction(Intent.ACTION_RUN);
                // Started outside an activity, so in a task of its own.
                relaunchServicesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(relaunchServicesIntent);

                //Ending the flow
                emitter.onSuccess(Result.success());
            }
        });
    }
}
