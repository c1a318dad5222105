/*
 * Runs package scans in a foreground service and publishes their progress. scanPackages splits the
 * list into batches of ten and scans them one after another on the io scheduler through ScanBatch;
 * the progress action handed to each batch bumps the shared static counter and pushes an active
 * triple into progressSubject. A sampled view of that subject drives the progress notification
 * during the scan. Completion or error resets the counter, marks the state inactive and pushes a
 * -1/-1 triple, and clients reach the instance through the binder to read progress().
 */
package app.scan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.core.BaseApplication;
import app.dashboard.CountTriple;
import app.database.query.PackageEntity;
import app.scan.ScanRoutine;

import com.zenvodor.egambit.home.R;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class ScanService extends Service {
	
	public final ScanBinder binder = new ScanBinder();
	public ReplaySubject<CountTriple> progressSubject;
	/**
	 * Static, so ScanProgressAction can increment it; scanPackages and both end paths set it back
	 * to zero.
	 */
	public static int processedCount = 0;
	public static boolean running = false;
	public int scanState = STATE_INACTIVE;
	
	static final int STATE_INACTIVE = 0;
	static final int STATE_ACTIVE = 1;
	static final int BATCH_SIZE = 10;
	static final long PROGRESS_COOL_DOWN = 200L;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Called in onCreate so the service runs in the foreground with the progress notification
		// from its start.
		startForeground(1337, BaseApplication.notifications.progressNotifier.createNotification(this).build());
		// Holds only the newest triple, so a client that subscribes late first receives the
		// current state.
		progressSubject =  ReplaySubject.createWithSize(1);
		running = true;
	}
	
	public class ScanBinder extends Binder {
		public ScanService getService() {
			return ScanService.this;
		}
	}
	
	public Flowable<CountTriple> progress() {
		// LATEST keeps the newest pending triple and sample emits at most one every 200 ms, so
		// bursts of per-package updates reach subscribers thinned out.
		return progressSubject.toFlowable(io.reactivex.BackpressureStrategy.LATEST).sample(PROGRESS_COOL_DOWN, TimeUnit.MILLISECONDS);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// An IllegalArgumentException from the broadcast or the completion is printed and ignored,
		// so running is still cleared.
		try {
			sendBroadcast(new Intent(getString(R.string.restart_intent)));
			progressSubject.onComplete();
		} catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		running = false;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		sendBroadcast(new Intent(getString(R.string.restart_intent)));
	}
	
	public Completable scanPackages(List<PackageEntity> entryList, boolean sendScanFinishedNotification) {
		ScanRoutine routine = BaseApplication.repository;
		final List<List<PackageEntity>> chunks = new ArrayList<>();
		
		// Example: 23 entries give chunks of 10, 10 and 3; an empty list gives no chunks, and the
		// completion action below runs at once.
		for (int i = 0; i < entryList.size(); i += BATCH_SIZE) {
			chunks.add(entryList.size() < i + BATCH_SIZE ? entryList.subList(i, entryList.size()) :
					entryList.subList(i, i + BATCH_SIZE));
			
		}
		
		processedCount = 0;
		scanState = STATE_ACTIVE;
		final int total = entryList.size();
		progressSubject.onNext(new CountTriple(STATE_ACTIVE, total, 0));
		BaseApplication.notifications.progressNotifier.update(getApplicationContext(), 0, total);
		// Updates the notification with sampled counts against this scan's total until one of the
		// end paths disposes it.
		Disposable subscription = progress()
				.subscribe(new Consumer<CountTriple>() {
					@Override
					public void accept(CountTriple triple) throws Exception {
						BaseApplication.notifications.progressNotifier.update(getApplicationContext(), triple.processed, total);
					}
				});
		
		Observable<List<PackageEntity>> chunkSource = Observable.fromIterable(chunks);
		// concatMapCompletable subscribes to the next batch only after the previous one completes;
		// an error in any batch skips the remaining batches and the completion action.
		return chunkSource.subscribeOn(Schedulers.io())
				.concatMapCompletable(new ScanBatch(this, routine, total))
				.andThen(Completable.fromAction(new Action() {
					@Override
					public void run() throws Exception {
						// Completion and the error callback below leave the same state: inactive,
						// count reset and notification at 0 of 0. This scan's notification updates
						// end first, so the inactive marker never reaches them.
						subscription.dispose();
						scanState = STATE_INACTIVE;
						resetProcessed();
						progressSubject.onNext(new CountTriple(STATE_INACTIVE, -1, -1));
						BaseApplication.notifications.progressNotifier.update(getApplicationContext(), 0, 0);
						if (sendScanFinishedNotification) {
							BaseApplication.notifications.scanNotifier.sendFinished(getApplicationContext());
						}
						// KEEP leaves an already pending timer work untouched instead of replacing
						// it.
						WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(
								TimerUpdateWorker.getWorkId(), ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(TimerUpdateWorker.getWorkerClass()).build());
					}
					// On the main thread, after the per-package progress the routine posts there, so
					// that the finished marker is the last value.
				}).subscribeOn(AndroidSchedulers.mainThread()))
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// doOnError only cleans up; the error still reaches whoever subscribes to
						// the returned Completable.
						subscription.dispose();
						scanState = STATE_INACTIVE;
						resetProcessed();
						BaseApplication.notifications.progressNotifier.update(getApplicationContext(), 0, 0);
						progressSubject.onNext(new CountTriple(STATE_INACTIVE, -1, -1));
					}
				});
	}
	
	protected static synchronized void resetProcessed() {
		processedCount = 0;
	}
	
	/**
	 * Maps one chunk to the routine's scan of it, handing it a progress action that carries the
	 * whole scan's total.
	 */
	static class ScanBatch implements Function<List<PackageEntity>, Completable> {
		final ScanService scanService;
		final ScanRoutine routine;
		final int total;
		
		ScanBatch(ScanService scanService, ScanRoutine routine, int total) {
			this.scanService = scanService;
			this.routine = routine;
			this.total = total;
		}
		
		
		@Override
		public Completable apply(List<PackageEntity> packageEntityList) throws Exception {
			return routine.scanBatch(packageEntityList, new ScanProgressAction(this));
		}
	}
	
}
