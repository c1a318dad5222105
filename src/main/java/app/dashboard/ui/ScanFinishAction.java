package app.dashboard.ui;

import app.dashboard.CountTriple;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

/**
 * Runs after a non-empty scan. It calls dispose() on the progress subscription, then shows the finished
 * triple and restores the scan button.
 */
public class ScanFinishAction implements Action {

    public final ScanActivity.ScanClickListener owner;
    public final Disposable subscription;

    public ScanFinishAction(ScanActivity.ScanClickListener owner, Disposable subscription) {
        this.owner = owner;
        this.subscription = subscription;
    }

    @Override
    public void run() {
        subscription.dispose();
        owner.outer.activity.showScanProgress(new CountTriple(0,-1,-1));
        owner.outer.activity.resetScanButton();
    }
}
