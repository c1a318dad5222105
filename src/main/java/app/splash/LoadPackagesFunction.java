/*
 * Maps the failure of the splash fragment's row-count step to the loading work.
 * EmptyResultSetException starts a first import: the progress bar is reset on the main thread and
 * a batch insert runs on the io scheduler. Any other error reads every stored package ordered by
 * name and hands the list to ResultHandler for synchronization.
 */
package app.splash;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.core2.AgentManager;
import app.database.query.PackageDao;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageListCallable;

import androidx.room.EmptyResultSetException;
import androidx.room.RxRoom;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LoadPackagesFunction implements Function {
    public final PackageDao packageDao;
    public final ProgressBar progressBar;
    public final TextView packageNameView;
    public final SplashFragment splash;

    @Override
    public Object apply(Object error) {
        // An empty table means a first import; otherwise the stored packages are synchronized.
        if (error instanceof EmptyResultSetException) {
            Completable.fromAction(new ProgressInitRunnable(this)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            // delay postpones only the completion signal, by one second after the inserts have
            // finished.
            return Completable.fromAction(new BatchInsertRunnable(this)).subscribeOn(Schedulers.io()).delay(1, TimeUnit.SECONDS);
        }
        PackageDaoImpl daoImpl = (PackageDaoImpl) AgentManager.getDatabase().packageDao();
        // Name order must match the installed list's String.compareTo sort, because ResultHandler
        // merges the two lists in step.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM packages ORDER BY packages.name ASC", 0);
        return RxRoom.createSingle(new PackageListCallable(daoImpl, query)).subscribeOn(Schedulers.io()).flatMapCompletable(new ResultHandler(this)).subscribeOn(Schedulers.computation());
    }

    public LoadPackagesFunction(SplashFragment splash, ProgressBar progressBar, TextView packageNameView, PackageDao packageDao) {
        this.splash = splash;
        this.progressBar = progressBar;
        this.packageNameView = packageNameView;
        this.packageDao = packageDao;
    }
}
