/*
 * Forwards each item of the bound service's progress stream, cast to CountTriple, to the owning
 * activity's showScanProgress; ScanClickListener subscribes it on the main thread.
 */
package app.dashboard.ui;

import app.dashboard.CountTriple;

import io.reactivex.functions.Consumer;

public class ScanProgressConsumer implements Consumer {

    public final ScanActivity.ScanClickListener owner;

    public ScanProgressConsumer(ScanActivity.ScanClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object value) {
        CountTriple scanCount = (CountTriple)value;

        owner.outer.activity.showScanProgress(scanCount);
    }
}
