package app.dashboard.ui;

import app.dashboard.CountTriple;

/**
 * Runs after a non-empty scan. It calls f() on the progress subscription, then shows the finished
 * triple and restores the scan button.
 */
public class ScanFinishAction implements e.a.x.a {

    public final ScanActivity.ScanClickListener owner;
    public final e.a.v.c_2 subscription;

    public ScanFinishAction(ScanActivity.ScanClickListener owner, e.a.v.c_2 subscription) {
        this.owner = owner;
        this.subscription = subscription;
    }

    @Override
    public void run() {
        subscription.f();
        owner.outer.activity.showScanProgress(new CountTriple(0,-1,-1));
        owner.outer.activity.resetScanButton();
    }
}
