package app.work.handlers;

import android.content.pm.PackageManager;

import androidx.work.ListenableWorker;

import com.zenvodor.egambit.common.workers.DelayedNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.RequestListMapper;

import app.database.query.RequestWithPackage;

import app.dashboard.PackageInput;

import e.a.l;
import e.a.q;
import e.a.s;

import java.util.List;

/**
 * Sends each pending request to the backend, then reports a successful result.
 */
public class ProcessPendingRequests implements s<ListenableWorker.Result>
{
    public final RequestListMapper parent;
    /**
     * Raw list: every element must be a RequestWithPackage, or the cast in the mapper below fails.
     */
    public final List requests;


    public ProcessPendingRequests(RequestListMapper parent, List requests) {
        this.parent = parent;
        this.requests = requests;
    }


    /**
     * Each request is sent with its own error mapping, so only fatal errors escape a single send.
     * The success result is emitted only if the chain call above returns normally.
     */
    @Override
    public void a(final q<ListenableWorker.Result> emitter) {
        l.f(requests)
                .e(
                new e.a.x.c_2<RequestWithPackage, e.a.b_2>()
                {
                    @Override
                    public e.a.b_2 a(final RequestWithPackage request) throws PackageManager.NameNotFoundException {
                        new StringBuilder("apply: Processing ").append(request.request.requestId).toString();
                        e.a.b_2 observable = parent.routine.sendRequest(request.request.requestId, new PackageInput(request.packageEntry.name));
                        LogFinishedAction scan = new LogFinishedAction(this, request);
                        e.a.x.b_2<Object> consumer = e.a.y.b.a.c;
                        e.a.x.a action = e.a.y.b.a.b;

                        // Of the six hooks, only the third gets the finish logger; the others get
                        // the shared instances set just above.
                        return observable.e(
                                consumer,
                                consumer,
                                scan,
                                action,
                                action,
                                action
                        ).k(new LogErrorMapper(this, request));
                    }
                })
                .j()
                .l();

        // Tell that processing is finished, with successful results.
        ListenableWorker.Result result = ListenableWorker.Result.success();
        ((e.a.y.e.f.a.a_2) emitter).a(result);
    }
}
