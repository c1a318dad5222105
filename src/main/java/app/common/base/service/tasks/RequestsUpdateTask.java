/*
 * An Rx Action that writes each held request back through the requests DAO.
 */
package app.common.base.service.tasks;

import app.database.query.AppDatabase2;
import app.database.query.RequestEntity;
import app.scan.ScanRoutine;

import io.reactivex.functions.Action;

import java.util.List;

/**
 * Writes the given requests back with their current values.
 */
public class RequestsUpdateTask implements Action {

    public final List<RequestEntity> requests;

    public RequestsUpdateTask(Object parent, List<RequestEntity> requests) {
        this.requests = requests;
    }

    @Override
    public void run() {
        // getDaoProvider must return an AppDatabase2, or the cast throws ClassCastException.
        AppDatabase2 dao = (AppDatabase2) ScanRoutine.getDatabase().getDaoProvider();
        for (RequestEntity request : requests) {
            // Each update runs in its own transaction, so a failure partway leaves the earlier
            // rows written; AppDatabase2.updateAll does them all in one.
            dao.update(request);
        }
    }
}
