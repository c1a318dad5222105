package app.dashboard.ui;

import app.dashboard.CountTriple;

/**
 * Forwards each progress triple to showScanProgress. The stream is assumed to emit only
 * CountTriple values.
 */
public class ScanProgressConsumer implements e.a.x.b_2 {

    public final ScanActivity.ScanClickListener owner;

    public ScanProgressConsumer(ScanActivity.ScanClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void a(Object o) {
        CountTriple scanCount = (CountTriple)o;

        owner.outer.activity.showScanProgress(scanCount);
    }
}
