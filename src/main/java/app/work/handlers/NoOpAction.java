/*
 * An RxJava Action whose run returns at once with no effect; the constructor argument is not kept.
 */
package app.work.handlers;

import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;

import io.reactivex.functions.Action;

/**
 * Action that does nothing.
 */
public class NoOpAction implements Action {

    public NoOpAction(Object parent) {
    }


    @Override
    public void run() {
    }

}
