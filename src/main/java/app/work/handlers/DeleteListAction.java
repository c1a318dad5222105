package app.work.handlers;

import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;

import app.database.query.ScanDaoProvider;
import app.database.query.AppDatabase2;

import java.util.List;

/**
 * Delete sent info.
 */
public class DeleteListAction implements e.a.x.a {

    public final PendingBackendNetworkRequestWorker.SendTask.CleanupStep worker;
    public final List ids;


    public DeleteListAction(PendingBackendNetworkRequestWorker.SendTask.CleanupStep worker, List ids) {
        this.worker = worker;
        this.ids = ids;
    }


    /**
     * The cast needs scanDao to return an AppDatabase2. The closing call in finally always runs,
     * and the step after the delete is reached only if the delete does not throw.
     */
    @Override
    public void run() {
        ScanDaoProvider dao = worker.repository.scanDao();
        AppDatabase2 daoImpl = (AppDatabase2) dao;
        daoImpl.db.f();
        daoImpl.db.g();
        try {
            daoImpl.deletionAdapter.f(ids);
            daoImpl.db.p();
        } finally {
            daoImpl.db.k();
        }
    }
}
