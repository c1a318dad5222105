/*
 * Compares the stored dashboard summary of one package with the score the scanner just returned.
 * It asks the routine to notify about the package when the two scores differ or when the history
 * lookup fails. The subscription handle is ignored.
 */
package app.scan;

import android.util.Log;

import app.database.query.DashboardSummary;
import app.database.query.PackageEntity;

import io.reactivex.SingleObserver;

public class ScanObserver implements SingleObserver<DashboardSummary> {

    public final int score;
    public final ScanRoutine routine;
    public final PackageEntity entity;

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {
    }

    public ScanObserver(ScanRoutine scanRoutine, int score, PackageEntity entity) {
        routine = scanRoutine;
        this.score = score;
        this.entity = entity;
    }

    @Override
    public void onSuccess(DashboardSummary summary) {
        if (summary.score != score) {
            Log.d("ApkBr", "Summary package" + ">>>>>>> >>>>>>>> <<<<<  >>>>" + entity.name);
            routine.notifyThreats(entity);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Any error from the history lookup is handled like a changed score, so the package is
        // still reported.
        Log.d("ApkBr", "Package" + ">>>>>>> >>>>>>>> <<<<<  >>>>" + entity.name);
        routine.notifyThreats(entity);
    }
}
