package app.splash;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.core2.AgentManager;
import app.database.query.PackageDao;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageListCallable;

import java.util.concurrent.TimeUnit;

/**
 * Chooses between a first import and a sync, based on the error raised by the package count in
 * SplashFragment.
 */
public class LoadPackagesFunction implements e.a.x.c_2 {
    public final PackageDao packageDao;
    public final ProgressBar progressBar;
    public final TextView packageNameView;
    public final SplashFragment splash;

    @Override
    public Object a(Object error) {
        // An empty table means a first import; otherwise the stored packages are synchronized.
        if (error instanceof c.s.b_2) {
            // Progress setup is started on its own, separately from the import chain returned
            // below.
            e.a.b_2.g(new ProgressInitRunnable(this)).n(e.a.u.a.a.a()).l();
            return e.a.b_2.g(new BatchInsertRunnable(this)).n(e.a.z.a.c).d(1, TimeUnit.SECONDS);
        }
        PackageDaoImpl daoImpl = (PackageDaoImpl) AgentManager.getDatabase().packageDao();
        // Rows come back ordered by name for the merge in ResultHandler.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM packages ORDER BY packages.name ASC", 0);
        return c.s.l.b(new PackageListCallable(daoImpl, query)).p(e.a.z.a.c).h(new ResultHandler(this)).n(e.a.z.a.b);
    }

    public LoadPackagesFunction(SplashFragment splash, ProgressBar progressBar, TextView packageNameView, PackageDao packageDao) {
        this.splash = splash;
        this.progressBar = progressBar;
        this.packageNameView = packageNameView;
        this.packageDao = packageDao;
    }
}
