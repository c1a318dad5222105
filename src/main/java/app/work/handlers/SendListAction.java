/*
 * As an RxJava Action, passes the given ids to the scan DAO's updateAll, reached by casting the
 * DAO to AppDatabase2; the worker is only stored.
 */
package app.work.handlers;

import com.zenvodor.egambit.common.workers.ScheduledNetworkRequestWorker;

import app.database.query.ScanDaoProvider;
import app.database.query.AppDatabase2;
import app.scan.ScanRoutine;

import io.reactivex.functions.Action;

import java.util.List;

/**
 * Writes the rows back with their new statuses; it sends nothing itself.
 */
public class SendListAction implements Action {

    public final Object worker;
    public final List ids;

    public SendListAction(Object worker, List ids) {
        this.worker = worker;
        this.ids = ids;
    }


    @Override
    public void run() {
        ScanDaoProvider dao = ScanRoutine.getDatabase().scanDao();
        ((AppDatabase2) dao).updateAll(ids);
    }
}
