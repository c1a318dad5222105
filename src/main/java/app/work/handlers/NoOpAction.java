package app.work.handlers;

import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;

/**
 * Action that does nothing.
 */
public class NoOpAction implements e.a.x.a {

    public NoOpAction(Object parent) {
    }


    /**
     * Has no effect, so passing it as a hook leaves that hook doing nothing.
     */
    @Override
    public void run() {
    }

}
