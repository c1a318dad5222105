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

import e.a.l;
import e.a.o;
import e.a.v.c_2;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The service goes to the foreground in onCreate, so it is already in the foreground before any
 * scan starts.
 */
public abstract class ScanService extends Service {
	
	public final ScanBinder binder = new ScanBinder();
	public ReplaySubject<CountTriple> progressSubject;
	/**
	 * Static, so all instances share it; it is reset when a scan starts and again when it ends or
	 * fails.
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
		startForeground(1337, BaseApplication.service.progressNotifier.createNotification(this).build());
		progressSubject =  ReplaySubject.createWithSize(1);
		running = true;
	}
	
	public class ScanBinder extends Binder {
		public ScanService getService() {
			return ScanService.this;
		}
	}
	
	public e.a.e_2<CountTriple> progress() {
		return e.a.e_2.w(progressSubject.toFlowable(io.reactivex.BackpressureStrategy.LATEST)).c(PROGRESS_COOL_DOWN, TimeUnit.MILLISECONDS);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			sendBroadcast(new Intent(getString(R.string.restart_intent)));
			progressSubject.onComplete();
		} catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		// Set after the try, so it is cleared even when an IllegalArgumentException was caught.
		running = false;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Sends the same restart broadcast as onDestroy.
		sendBroadcast(new Intent(getString(R.string.restart_intent)));
	}
	
	public e.a.b_2 scanPackages(List<PackageEntity> entryList, boolean sendScanFinishedNotification) {
		ScanRoutine routine = BaseApplication.repository;
		final List<List<PackageEntity>> chunks = new ArrayList<>();
		
		// Splits the list into chunks of at most BATCH_SIZE: 23 entries give 10, 10 and 3, and an
		// empty list gives no chunks. The chunks are subList views, so entryList must not be
		// structurally changed while the scan runs.
		for (int i = 0; i < entryList.size(); i += BATCH_SIZE) {
			chunks.add(entryList.size() < i + BATCH_SIZE ? entryList.subList(i, entryList.size()) :
					entryList.subList(i, i + BATCH_SIZE));
			
		}
		
		// Reset before the first progress value, so the count starts at 0 against this scan's
		// total.
		processedCount = 0;
		scanState = STATE_ACTIVE;
		final int total = entryList.size();
		progressSubject.onNext(new CountTriple(STATE_ACTIVE, total, 0));
		BaseApplication.service.progressNotifier.update(getApplicationContext(), 0, total);
		c_2 subscription = progress()
				.d(new e.a.x.b_2<CountTriple>() {
					@Override
					public void a(CountTriple triple) throws Exception {
						BaseApplication.service.progressNotifier.update(getApplicationContext(), triple.third, total);
					}
				});
		
		l<List<PackageEntity>> chunkSource = l.f(chunks);
		o scheduler = e.a.z.a.c;
		if (scheduler == null) {
			throw new NullPointerException("scheduler is null");
		}
		return e.a.l.w(chunkSource.subscribeOn(scheduler))
				.e(new ScanBatch(this, routine, total))
				.b(e.a.b_2.g(new e.a.x.a() {
					@Override
					public void run() throws Exception {
						// Completion and the error callback below leave the same state: inactive,
						// count reset and notification at 0 of 0. This scan's notification updates
						// end first, so the inactive marker never reaches them.
						subscription.dispose();
						scanState = STATE_INACTIVE;
						resetProcessed();
						progressSubject.onNext(new CountTriple(STATE_INACTIVE, -1, -1));
						BaseApplication.service.progressNotifier.update(getApplicationContext(), 0, 0);
						if (sendScanFinishedNotification) {
							BaseApplication.service.scanNotifier.sendFinished(getApplicationContext());
						}
						// KEEP leaves an already enqueued TimerUpdateWorker in place instead of
						// adding a second one.
						WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(
								TimerUpdateWorker.getWorkId(), ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(TimerUpdateWorker.getWorkerClass()).build());
					}
					// On the main thread, after the per-package progress the routine posts there, so
					// that the finished marker is the last value.
				}).n(e.a.u.a.a.a()))
				// only the error callback does work, the other lifecycle callbacks are empty
				.e(e.a.y.b.a.c, new e.a.x.b_2<Throwable>() {
					@Override
					public void a(Throwable throwable) throws Exception {
						subscription.dispose();
						scanState = STATE_INACTIVE;
						resetProcessed();
						BaseApplication.service.progressNotifier.update(getApplicationContext(), 0, 0);
						progressSubject.onNext(new CountTriple(STATE_INACTIVE, -1, -1));
					}
				}, e.a.y.b.a.b, e.a.y.b.a.b, e.a.y.b.a.b, e.a.y.b.a.b);
	}
	
	protected static synchronized void resetProcessed() {
		processedCount = 0;
	}
	
	static class ScanBatch implements e.a.x.c_2<List<PackageEntity>, e.a.b_2> {
		final ScanService scanService;
		final ScanRoutine routine;
		final int total;
		
		ScanBatch(ScanService scanService, ScanRoutine routine, int total) {
			this.scanService = scanService;
			this.routine = routine;
			this.total = total;
		}
		
		
		@Override
		public e.a.b_2 a(List<PackageEntity> packageEntityList) throws Exception {
			return routine.scanBatch(packageEntityList, new ScanProgressAction(this));
		}
	}
	
}
