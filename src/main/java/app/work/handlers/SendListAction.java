package app.work.handlers;

import com.zenvodor.egambit.common.workers.ScheduledNetworkRequestWorker;

import app.database.query.ScanDaoProvider;
import app.database.query.AppDatabase2;

import java.util.List;

/**
 * Only deletes the rows with the given ids; it sends nothing itself.
 */
public class SendListAction implements e.a.x.a {

    public final ScheduledNetworkRequestWorker.SendTask worker;
    public final List ids;

    public SendListAction(ScheduledNetworkRequestWorker.SendTask worker, List ids) {
        this.worker = worker;
        this.ids = ids;
    }


    @Override
    public void run() {
        // The cast needs scanDao to return an AppDatabase2; any other provider throws
        // ClassCastException.
        ScanDaoProvider dao = worker.repository.scanDao();
        ((AppDatabase2) dao).deleteAll(ids);
    }
}
