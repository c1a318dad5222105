/*
 * Brings the package table in line with the installed packages and returns an already completed
 * Completable once the database work is done. It sets the bar's maximum to the sum of both counts,
 * runs the deleteRemovedPackages statement, and then merges both name-ordered lists in one pass.
 * Names only installed are inserted, names only stored are deleted, and shared names with a higher
 * installed version are replaced. Leftovers at either end are handled after the loop, and then
 * orphaned results and sessions are purged.
 */
package app.splash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.core.BaseApplication;
import app.core2.AgentManager;
import app.database.query.AppDatabase2;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;
import app.database.query.ResultDao;
import app.database.query.ResultEntity;
import app.network.NetworkHelper;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Synchronizes the stored packages with the installed ones; both lists are sorted by package name.
 */
public class ResultHandler implements Function {
    public final LoadPackagesFunction task;

    @Override
    public Object apply(Object list) {
        List entities = (List) list;
        int packageCount = this.task.splash.packages.size();
        int entityCount = entities.size();
        int max = packageCount + entityCount;
        Completable progressInit = Completable.fromAction(new ProgressMaxRunnable(this, max)).subscribeOn(AndroidSchedulers.mainThread());
        IllegalStateFilter filter = new IllegalStateFilter(this);
        // Runs the progress setup, retrying it as long as it fails with an IllegalStateException.
        progressInit.retry(Long.MAX_VALUE, filter).subscribe();
        PackageDaoImpl daoImpl = (PackageDaoImpl) this.task.packageDao;
        daoImpl.database.assertNotSuspendingTransaction();
        // The statement is released in finally, so it goes back to the DAO even when the update
        // throws.
        SupportSQLiteStatement deleteRemovedStatement = daoImpl.deleteRemovedPackages.acquire();
        daoImpl.database.beginTransaction();
        try {
            deleteRemovedStatement.executeUpdateDelete();
            daoImpl.database.setTransactionSuccessful();
        } finally {
            daoImpl.database.endTransaction();
            daoImpl.deleteRemovedPackages.release(deleteRemovedStatement);
        }
        int packageIdx = 0;
        int dbItemIdx = 0;
        // Example: installed [a, c], stored [b, c], max 4. a<b inserts a, progress 1; c>b deletes
        // b, progress 2; c equals c compares versions, progress 4.
        while (packageIdx < packageCount && dbItemIdx < entityCount && packageIdx + dbItemIdx < max) {
            PackageInfo info = this.task.splash.packages.get(packageIdx);
            PackageEntity dbItem = (PackageEntity) entities.get(dbItemIdx);
            // Uses the same case-sensitive String.compareTo as the installed-list sort, so both
            // indexes advance in the order the lists were built.
            int compareTo = info.packageName.compareTo(dbItem.name);
            if (compareTo < 0) {
                try {
                    ((PackageDaoImpl) this.task.packageDao).insert(SplashFragment.buildPackageEntry(this.task.splash, info));
                } catch (PackageManager.NameNotFoundException exception) {
                    // A package whose entity cannot be built is skipped, and packageIdx still
                    // advances.
                    exception.printStackTrace();
                }
                packageIdx++;
            } else {
                // A stored name with no installed match at this point is deleted, and only
                // dbItemIdx moves.
                if (compareTo > 0) {
                    ((PackageDaoImpl) this.task.packageDao).delete(dbItem);
                } else {
                    long installedVersion;
                    // getLongVersionCode exists from API 28; older releases read the int
                    // versionCode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        installedVersion = info.getLongVersionCode();
                    } else {
                        installedVersion = info.versionCode;
                    }
                    // Only a strictly higher installed version replaces the row; an equal or lower
                    // one keeps the stored row.
                    if (installedVersion > dbItem.versionCode) {
                        try {
                            PackageEntity entity = SplashFragment.buildPackageEntry(this.task.splash, info);
                            // The old version's row goes, with its verdict (purged as an orphan below).
                            ((PackageDaoImpl) this.task.packageDao).delete(dbItem);
                            long insertionId = ((PackageDaoImpl) this.task.packageDao).insert(entity);
                            // When the replaced package is this app itself, a result row built
                            // from the new row id and the values 1 and 3 is inserted in its own
                            // transaction.
                            if (entity.name.equalsIgnoreCase(BaseApplication.appContext.getPackageName())) {
                                ResultEntity record = NetworkHelper.buildResult(insertionId, 1, 3);
                                ResultDao resultDao = (ResultDao) AgentManager.getDatabase().resultDao();
                                resultDao.database.assertNotSuspendingTransaction();
                                resultDao.database.beginTransaction();
                                try {
                                    resultDao.insertionAdapter.insert(record);
                                    resultDao.database.setTransactionSuccessful();
                                } finally {
                                    resultDao.database.endTransaction();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    packageIdx++;
                }
                dbItemIdx++;
            }
            int progress = packageIdx + dbItemIdx;
            // Posted to the main thread without waiting, so the merge does not block on the bar.
            Completable.fromAction(new ProgressUpdateRunnable(this, progress)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }
        // When the loop ends at least one list is exhausted, so at most one of these tails has
        // work: extra installed packages are inserted, or extra stored rows are deleted.
        if (packageIdx < packageCount) {
            for (; packageIdx < packageCount; packageIdx++) {
                try {
                    ((PackageDaoImpl) this.task.packageDao).insert(SplashFragment.buildPackageEntry(this.task.splash, this.task.splash.packages.get(packageIdx)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (dbItemIdx < entityCount) {
            for (; dbItemIdx < entityCount; dbItemIdx++) {
                ((PackageDaoImpl) this.task.packageDao).delete((PackageEntity) entities.get(dbItemIdx));
            }
        }
        ((ResultDao) AgentManager.getDatabase().resultDao()).deleteOrphans();
        ((AppDatabase2) AgentManager.getDatabase().getSession()).deleteOrphans();
        return Completable.complete();
    }

    public ResultHandler(LoadPackagesFunction loadPackagesFunction) {
        this.task = loadPackagesFunction;
    }
}
