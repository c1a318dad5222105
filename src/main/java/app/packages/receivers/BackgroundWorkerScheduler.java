/*
 * An RxJava Action that, when run, enqueues the repository's worker as unique work under the
 * repository's work name.
 */
package app.packages.receivers;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.core.BaseApplication;

import io.reactivex.functions.Action;

/**
 * Enqueues the repository's background work once an added package has been scanned.
 */
public class BackgroundWorkerScheduler implements Action {

    /**
     * The argument is neither kept nor used.
     */
    public BackgroundWorkerScheduler(Object parent) {
    }

    /**
     * With KEEP, nothing is added while that work is already queued or running.
     */
    @Override
    public void run() {
        // Both the name and the worker class are read from BaseApplication.repository at call
        // time, so it must be set before run is called.
        WorkManager.getInstance(BaseApplication.appContext).enqueueUniqueWork(BaseApplication.repository.getWorkName(),
                ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(BaseApplication.repository.getWorkerClass()).build());
    }
}
