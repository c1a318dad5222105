package app.dashboard.ui;

import android.content.Context;
import android.widget.Toast;

import com.zenvodor.egambit.home.R;

/**
 * Runs when no package needs scanning. It reports that scans are up to date and enqueues the
 * routine's work request.
 */
public class ScanUpToDateAction implements e.a.x.a {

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
        final c.y.x.l workManager = c.y.x.l.e(appContext);
        workManager.b(owner.outer.routine.workName(), c.y.g_2.KEEP, (c.y.n) new c.y.n.a(owner.outer.routine.workRequest()).a());
    }
}
