package app.scan.service;

import app.core.BaseApplication;
import app.dashboard.CountTriple;

import io.reactivex.functions.Action;

/**
 * @brief Reflects the progress of a scanned package.
 * Increments the processed count, publishes it to the service's progress subject and
 * updates the progress notification.
 */
public class ScanProgressAction implements Action {
	
	private final ScanService.ScanBatch owner;
	
	ScanProgressAction(ScanService.ScanBatch batch) {
		this.owner = batch;
	}
	
	@Override
	public void run(){
		// The counter is static and pre-incremented, so the first package reports 1. After 3 of 23
		// packages the value is (ACTIVE, 23, 3).
		final int processed = ++ScanService.processedCount;
		owner.scanService.progressSubject.onNext(new CountTriple(ScanService.STATE_ACTIVE, owner.total, processed));
		BaseApplication.notifications.progressNotifier.update(owner.scanService.getApplicationContext(), ScanService.processedCount, owner.total);
	}
}
