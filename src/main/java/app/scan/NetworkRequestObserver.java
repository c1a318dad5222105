/*
 * Handles the result of storing a network request. On success it asks WorkManager to run the
 * repository's worker class under the repository's unique work name; on error it only logs.
 */
package app.scan;

import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.core.BaseApplication;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Once a request has been stored in the database, enqueues
 * the unique work that sends it.
 */
public final class NetworkRequestObserver implements SingleObserver<Long>
{
    @Override
    public void onSubscribe(Disposable d)
    {
    }

    @Override
    public void onSuccess(Long packageEntityId)
    {
        String message = "accept: Network request " + packageEntityId + " added";

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BaseApplication.repository.getWorkerClass())
                .build();
        // With ExistingWorkPolicy.KEEP, a new request is dropped while work with the same name is
        // still pending or running, so storing many requests in a row enqueues at most one waiting
        // run at a time.
        WorkManager.getInstance(BaseApplication.appContext)
                .enqueueUniqueWork(BaseApplication.repository.getWorkName(), ExistingWorkPolicy.KEEP, request);
    }

    @Override
    public void onError(Throwable e)
    {
        Log.e("PackagePlanRemoval", "accept: Cannot add network request... Something went wrong: " + e.toString());
    }
}
