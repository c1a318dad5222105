/*
 * Reads one aggregate row from the requests table and, when a matching request exists, enqueues
 * the delayed work under a fixed unique name.
 */
package app.common.base.service.tasks;

import android.database.Cursor;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.common.base.service.runtime.AppController;
import app.core.BaseApplication;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Decides the initial delay of the delayed request from the oldest request in status 3 or 4 and
 * enqueues it itself, since the caller has already walked its work map by then.
 */
public class BackgroundCalls2DbCallback implements Runnable {

    public final OneTimeWorkRequest.Builder delayedReq;

    public BackgroundCalls2DbCallback(Object parent, Map<String, WorkRequest> statusesWork, OneTimeWorkRequest.Builder delayedReq) {
        this.delayedReq = delayedReq;
    }

    /**
     * The delay is the age of the oldest waiting request, kept between one minute and one hour,
     * so a request that keeps failing is retried less and less often.
     */
    @Override
    public void run() {
        Cursor cursor = AppController.getDatabase().query("SELECT MIN(timestamp) FROM requests WHERE status = 3 OR status = 4", null);
        try {
            // MIN over no rows still returns one row, holding NULL, so the null check is what
            // skips enqueueing. The finally block still closes the cursor on this return.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return;
            }
            long age = System.currentTimeMillis() - cursor.getLong(0);
            // A request 10 minutes old gives a 10-minute delay, one 5 seconds old is raised to 1
            // minute, and one 3 hours old is capped at 1 hour.
            long delay = Math.min(Math.max(age, TimeUnit.MINUTES.toMillis(1)), TimeUnit.HOURS.toMillis(1));
            // APPEND_OR_REPLACE appends to a pending chain of this name, or starts a new chain if
            // the existing one failed or was cancelled. setInitialDelay changes the shared builder
            // on every run.
            WorkManager.getInstance(BaseApplication.appContext).enqueueUniqueWork("delayed_net_req_wkr", ExistingWorkPolicy.APPEND_OR_REPLACE,
                    delayedReq.setInitialDelay(delay, TimeUnit.MILLISECONDS).build());
        } finally {
            cursor.close();
        }
    }
}
