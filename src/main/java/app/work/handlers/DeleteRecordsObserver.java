/*
 * Observes a Completable and, once it completes, deletes the given package rows in one database
 * transaction through the package DAO's deletion adapter. On error it writes the ids and the
 * exception to the Android log and the stack trace to standard error, and nothing is deleted. The
 * parent argument is not kept.
 */
package app.work.handlers;

import android.util.Log;

import com.zenvodor.egambit.common.workers.PackageRemovedWorker;

import app.database.query.ResultDao;
import app.database.query.PackageDao;
import app.database.query.PackageDaoImpl;
import app.database.query.AppDatabase2;

import app.scan.ScanRoutine;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;

/**
 * Deletes the given package records once the removal has completed.
 */
public class DeleteRecordsObserver  implements CompletableObserver
{
    public final List ids;

    public DeleteRecordsObserver(final Object parent, final List ids) {
        this.ids = ids;
    }


    @Override
    public void onSubscribe(final Disposable disposable) {
    }


    @Override
    public void onComplete() {
        PackageDao packageDao = ScanRoutine.getDatabase().packageDao();
        PackageDaoImpl packageDaoImpl = (PackageDaoImpl) packageDao;
        packageDaoImpl.db.assertNotSuspendingTransaction();
        // setTransactionSuccessful runs only after every delete returns; if handleMultiple throws,
        // endTransaction in the finally block rolls the whole batch back.
        packageDaoImpl.db.beginTransaction();
        try {
            packageDaoImpl.deletionAdapter.handleMultiple(ids);
            packageDaoImpl.db.setTransactionSuccessful();
        } finally {
            packageDaoImpl.db.endTransaction();
        }

        Arrays.toString(ids.toArray());

        Integer.toString(((ResultDao) ScanRoutine.getDatabase().resultDao()).count());
        Integer.toString(((AppDatabase2) ScanRoutine.getDatabase().scanDao()).count());
    }

    @Override
    public void onError(final Throwable e)
    {
        Log.e("PRJ", new StringBuilder("run: ERROR while deleting ").append(ids).append(": ").append(e.toString()).toString());

        System.err.println(Arrays.toString(e.getStackTrace()));
    }
}
