/*
 * Fetches network parameters from the backend when the API client exists and is configured. The
 * response passes through NetworkParamsResponseHandler, is mapped by NetworkParamsHandler and is
 * handled by NetworkParamsResultHandler, all subscribed on the io scheduler. The worker waits for
 * it with blockingGet, emitting success for a non-null value and retry when the client is missing
 * or unconfigured or the value is null.
 */
package com.zenvodor.egambit.home.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import app.common.base.service.api.ApiClient;
import app.common.base.service.api.NetworkParamsResponseHandler;
import app.common.base.service.runtime.AppController;
import app.common.base.service.runtime.NetworkParamsHandler;
import app.common.base.service.runtime.NetworkParamsResultHandler;
import app.common.base.service.runtime.PreferencesHelper;
import app.common.base.service.runtime.SchedulerProvider;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class NetworkParamsUpdateWorker extends RxWorker {

    public NetworkParamsUpdateWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        // Single.create runs this body on each subscription, and the emitter passes on only the
        // first result it is given.
        return Single.create(new SingleOnSubscribe<Result>() {
            @Override
            public void subscribe(
                    @NonNull SingleEmitter<Result> emitter
            ) {
                //Call the API
                ApiClient api = AppController.getInstance().getApi();
                // A null or unconfigured client skips the request and yields retry, so WorkManager
                // runs the worker again later.
                if(api != null && api.isConfigured()) {
                    SharedPreferences preferences = PreferencesHelper.preferences;
                    ApiClient paramsApi = AppController.getInstance().getApi();
                    Single paramsRequest = paramsApi.service.getNetworkParameters().doOnSuccess(new NetworkParamsResponseHandler(paramsApi));
                    NetworkParamsHandler paramsHandler = new NetworkParamsHandler();
                    // blockingGet holds this thread until the io-scheduled chain ends, so the
                    // emitter is called only after both success handlers have run.
                    if (paramsRequest.map(paramsHandler)
                            .doOnSuccess(new NetworkParamsResultHandler())
                            .subscribeOn(Schedulers.io())
                            .onErrorReturn(SchedulerProvider.scheduler)
                            .blockingGet() != null) {
                        emitter.onSuccess(Result.success());
                    }
                } else {
                    emitter.onSuccess(Result.retry());
                }

                //Ignored when a result has already been emitted
                emitter.onSuccess(Result.retry());
            }
        });
    }
}
