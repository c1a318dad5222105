/*
 * Runnable that stores one batch of scan results and queued requests through the database's result
 * store. It then enqueues the routine's unique worker so that the newly stored requests get
 * processed.
 */
package app.scan;

import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.core.BaseApplication;
import app.database.query.DashboardSummary;
import app.database.query.RequestEntity;

import java.util.List;

public class ScanResultWriter implements Runnable {
    public final List<DashboardSummary> results;
    public final List<RequestEntity> requests;
    public final ScanRoutine routine;

    public ScanResultWriter(ScanRoutine scanRoutine, List<DashboardSummary> resultList, List<RequestEntity> requestList) {
        routine = scanRoutine;
        results = resultList;
        requests = requestList;
    }

    @Override
    public void run() {
        Log.d("Agent", "ScanResultWriter: " + results.size() + " " + requests.size());
        // The database is read through the static getter, so the write goes to the database last
        // given to a ScanRoutine constructor.
        ScanRoutine.getDatabase().getResultStore().writeResults(ScanRoutine.getDatabase(), results, requests);
        // ExistingWorkPolicy.KEEP leaves pending work with the same name in place, so writing many
        // batches does not stack duplicate workers.
        WorkManager.getInstance(BaseApplication.getAppContext()).enqueueUniqueWork(
                routine.getWorkName(),
                ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(routine.getWorkerClass()).build()
        );
    }

}
