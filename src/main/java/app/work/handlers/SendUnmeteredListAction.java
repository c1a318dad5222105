package app.work.handlers;

import com.zenvodor.egambit.common.workers.UnmeteredNetworkRequestWorker;

import app.database.query.ScanDaoProvider;
import app.database.query.AppDatabase2;
import app.scan.ScanRoutine;

import io.reactivex.functions.Action;

import java.util.List;

/**
 * Delete sent info.
 */
public class SendUnmeteredListAction implements Action {

    public final Object worker;
    public final List ids;


    public SendUnmeteredListAction(Object worker, List ids) {
        this.worker = worker;
        this.ids = ids;
    }


    /**
     * Writes the rows back with their new statuses. The cast needs scanDao to return an AppDatabase2,
     * or it throws ClassCastException.
     */
    @Override
    public void run() {
        ScanDaoProvider dao = ScanRoutine.getDatabase().scanDao();
        ((AppDatabase2) dao).updateAll(ids);
    }
}
