/*
 * Runs when a scan press finds no packages to scan: it shows the up-to-date toast, then enqueues
 * the routine's one-time work request under the routine's unique work name.
 */
package app.dashboard.ui;

import android.content.Context;
import android.widget.Toast;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zenvodor.egambit.home.R;

import io.reactivex.functions.Action;

public class ScanUpToDateAction implements Action {

    public final ScanActivity.ScanClickListener owner;

    public ScanUpToDateAction(ScanActivity.ScanClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Context appContext = owner.outer.activity.getApplicationContext();
        Toast
                .makeText(appContext, owner.outer.activity.getString(R.string.main_activity_scan_uptodate), Toast.LENGTH_SHORT)
                .show();
        final WorkManager workManager = WorkManager.getInstance(appContext);
        // KEEP leaves already pending or running work of that name alone, so repeated taps do not
        // queue a second copy.
        workManager.enqueueUniqueWork(owner.outer.routine.workName(), ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(owner.outer.routine.workRequest()).build());
    }
}
