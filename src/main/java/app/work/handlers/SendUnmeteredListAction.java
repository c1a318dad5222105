package app.work.handlers;

import com.zenvodor.egambit.common.workers.UnmeteredNetworkRequestWorker;

import app.database.query.ScanDaoProvider;
import app.database.query.AppDatabase2;

import java.util.List;

/**
 * Delete sent info.
 */
public class SendUnmeteredListAction implements e.a.x.a {

    public final UnmeteredNetworkRequestWorker.SendTask worker;
    public final List ids;


    public SendUnmeteredListAction(UnmeteredNetworkRequestWorker.SendTask worker, List ids) {
        this.worker = worker;
        this.ids = ids;
    }


    /**
     * Only deletes the rows with the given ids. The cast needs scanDao to return an AppDatabase2,
     * or it throws ClassCastException.
     */
    @Override
    public void run() {
        ScanDaoProvider dao = worker.repository.scanDao();
        ((AppDatabase2) dao).deleteAll(ids);
    }
}
