/*
 * Runs the first import of installed packages into the package table. It walks the splash
 * fragment's name-sorted package list in slices of ten, builds one entity per package, and inserts
 * each slice in its own transaction. After each slice it posts a one-second progress animation to
 * the main thread without waiting for it. A package whose entity cannot be built is left out.
 */
package app.splash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.animation.Animation;

import app.core2.AgentManager;
import app.database.query.PackageDao;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;
import app.network.NetworkHelper;
import app.scan.ProgressAnimation;
import app.scan.ScanRoutine;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

public class BatchInsertRunnable implements Action {
    public final LoadPackagesFunction task;

    public BatchInsertRunnable(LoadPackagesFunction loadPackagesFunction) {
        this.task = loadPackagesFunction;
    }

    @Override
    public void run() {
        // Stores the installed packages ten at a time and animates the progress bar after each batch.
        for (int end = 0; end < this.task.splash.packages.size(); end += 10) {
            int finalEnd = end;
            // Clamps the last slice: with 23 packages the slices are 0–10, 10–20 and 20–23, and
            // the bar animates to 10, 20 and 23.
            int updateEndIndex = Math.min(end + 10, this.task.splash.packages.size());
            PackageDao packageDao = AgentManager.getDatabase().packageDao();
            SplashFragment splash = this.task.splash;
            List<PackageInfo> updateItems = splash.packages.subList(finalEnd, updateEndIndex);
            ArrayList<PackageEntity> entities = new ArrayList();
            for (PackageInfo packageInfo : updateItems) {
                try {
                    // Flag 1 goes to packages outside /data/app or without a launch intent, and 0
                    // to the rest, matching SplashFragment.buildPackageEntry.
                    entities.add((!packageInfo.applicationInfo.sourceDir.startsWith("/data/app") || ScanRoutine.packageManagerHolder.getLaunchIntentForPackage(packageInfo.packageName) == null) ? NetworkHelper.buildPackageEntity(packageInfo.applicationInfo, 1) : NetworkHelper.buildPackageEntity(packageInfo.applicationInfo, 0));
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }
            }
            PackageDaoImpl daoImpl = (PackageDaoImpl) packageDao;
            daoImpl.database.assertNotSuspendingTransaction();
            // Each slice commits on its own, so an insert that throws rolls back only its slice
            // and leaves earlier ones stored.
            daoImpl.database.beginTransaction();
            try {
                daoImpl.insertionAdapter.insert(entities);
                daoImpl.database.setTransactionSuccessful();
            } finally {
                daoImpl.database.endTransaction();
            }
            // subscribe() returns at once, so the next slice is inserted while the animation runs
            // on the main thread.
            Completable.fromAction(new Action() {
                @Override
                public void run() {
                    // Animates over one second from the bar's current value to updateEndIndex, the
                    // end index of this batch.
                    Animation progressAnimation = new ProgressAnimation(BatchInsertRunnable.this.task.progressBar, BatchInsertRunnable.this.task.progressBar.getProgress(), updateEndIndex );
                    progressAnimation.setDuration(1000);
                    BatchInsertRunnable.this.task.progressBar.startAnimation(progressAnimation);
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }
    }
}
