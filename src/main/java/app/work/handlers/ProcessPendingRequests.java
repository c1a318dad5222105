/*
 * Runs the pending requests one after another as a Single source and then signals a success worker
 * result. For each request it sends the request id and package name through the parent's routine
 * and builds a finish message when the send completes. Through LogErrorMapper only fatal errors
 * end the chain, and onErrorComplete turns those into completion too, so no error reaches the
 * emitter.
 */
package app.work.handlers;

import android.content.pm.PackageManager;

import androidx.work.ListenableWorker;

import com.zenvodor.egambit.common.workers.DelayedNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.RequestListMapper;

import app.database.query.RequestWithPackage;

import app.dashboard.PackageInput;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Sends each pending request to the backend, then reports a successful result.
 */
public class ProcessPendingRequests implements SingleOnSubscribe<ListenableWorker.Result>
{
    public final RequestListMapper parent;
    public final List requests;


    public ProcessPendingRequests(RequestListMapper parent, List requests) {
        this.parent = parent;
        this.requests = requests;
    }


    @Override
    public void subscribe(final SingleEmitter<ListenableWorker.Result> emitter) {
        // concatMapCompletable subscribes to each send only after the previous one completes, so
        // requests go out in list order.
        Observable.fromIterable(requests)
                .concatMapCompletable(
                new Function<RequestWithPackage, Completable>()
                {
                    @Override
                    public Completable apply(final RequestWithPackage request) throws PackageManager.NameNotFoundException {
                        new StringBuilder("apply: Processing ").append(request.request.requestId).toString();
                        // Every element of the raw requests list must be a RequestWithPackage,
                        // because each one is cast to that type here.
                        Completable send = parent.routine.sendRequest(request.request.requestId, new PackageInput(request.packageEntry.name));
                        LogFinishedAction logFinished = new LogFinishedAction(this, request);

                        // The finish logger runs only when the send completes.
                        return send.doOnComplete(logFinished).onErrorResumeNext(new LogErrorMapper(this, request));
                    }
                })
                .onErrorComplete()
                .subscribe();

        // Tell that processing is finished, with successful results.
        ListenableWorker.Result result = ListenableWorker.Result.success();
        emitter.onSuccess(result);
    }
}
