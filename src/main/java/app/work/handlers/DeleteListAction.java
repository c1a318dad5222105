/*
 * As an RxJava Action, deletes the given scan rows in one database transaction, reaching the
 * database and deletion adapter by casting the scan DAO to AppDatabase2; the worker is only
 * stored.
 */
package app.work.handlers;

import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;

import app.database.query.ScanDaoProvider;
import app.database.query.AppDatabase2;
import app.scan.ScanRoutine;

import io.reactivex.functions.Action;

import java.util.List;

/**
 * Delete sent info.
 */
public class DeleteListAction implements Action {

    public final Object worker;
    public final List ids;


    public DeleteListAction(Object worker, List ids) {
        this.worker = worker;
        this.ids = ids;
    }


    @Override
    public void run() {
        ScanDaoProvider dao = ScanRoutine.getDatabase().scanDao();
        AppDatabase2 daoImpl = (AppDatabase2) dao;
        daoImpl.db.assertNotSuspendingTransaction();
        // The commit is marked only after handleMultiple returns; otherwise endTransaction rolls
        // back.
        daoImpl.db.beginTransaction();
        try {
            daoImpl.deletionAdapter.handleMultiple(ids);
            daoImpl.db.setTransactionSuccessful();
        } finally {
            daoImpl.db.endTransaction();
        }
    }
}
