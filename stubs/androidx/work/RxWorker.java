// Stand-in for work-rxjava2's RxWorker: the only served build (2.11.2) needs work-runtime 2.8+, which needs
// AndroidX resources Debian's aapt can't link; this one runs createWork() on work-runtime 2.7.1's background executor.
package androidx.work;

import android.content.Context;
import androidx.work.impl.utils.futures.SettableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {
    private Disposable disposable;

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public abstract Single<ListenableWorker.Result> createWork();

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        SettableFuture<ListenableWorker.Result> future = SettableFuture.create();
        // Subscribes on the background executor directly, unlike work-rxjava2, whose scheduler
        // comes from an overridable getBackgroundScheduler().
        disposable = createWork().subscribeOn(Schedulers.from(getBackgroundExecutor())).subscribe(future::set, future::setException);
        return future;
    }

    @Override
    public void onStopped() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
