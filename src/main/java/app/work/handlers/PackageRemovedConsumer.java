/*
 * Consumes a worker result and, whatever its value, enqueues a one-time WorkManager request for
 * the worker class that the application repository supplies, using the stored worker's context.
 */
package app.work.handlers;

import androidx.work.ListenableWorker;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.core.BaseApplication;

import com.zenvodor.egambit.common.workers.PackageRemovedWorker;

import io.reactivex.functions.Consumer;

/**
 * Enqueues a new work request once the package removal result arrives.
 */
public final class PackageRemovedConsumer implements Consumer<ListenableWorker.Result>
{
    public final PackageRemovedWorker worker;


    public PackageRemovedConsumer(PackageRemovedWorker worker)
    {
        this.worker = worker;
    }


    @Override
    public final void accept(final ListenableWorker.Result result)
    {
        WorkManager.getInstance(this.worker.context).enqueue(OneTimeWorkRequest.from(BaseApplication.repository.getWorkerClass()));
    }
}
