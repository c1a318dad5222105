/*
 * Splash screen that locks the orientation, fills or synchronizes the package table, and then
 * opens MainActivity. onCreateView reads and name-sorts the installed packages, which the import
 * and sync steps read later. onStart counts the stored rows in a step that ends in an exception,
 * and onErrorResumeNext turns that exception into LoadPackagesFunction's work. On completion
 * MainActivity starts, the lock is lifted and the host activity finishes; on failure a toast shows
 * the error.
 */
package app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.room.EmptyResultSetException;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.core.BaseApplication;
import app.core2.AgentManager;
import app.database.query.PackageDao;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;
import app.network.NetworkHelper;
import app.scan.ScanRoutine;

import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class provides the controller for the splashscreen.
 */
public class SplashFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Installed packages in name order, set in onCreateView, which runs before onStart starts the
     * load that reads this list.
     */
    public List<PackageInfo> packages;

    /**
     * Builds a package entity from the package's ApplicationInfo with flag 1 when it lies outside
     * /data/app or has no launch intent, and 0 otherwise; callers catch NameNotFoundException and
     * skip the package.
     */
    public static PackageEntity buildPackageEntry(SplashFragment splash, PackageInfo packageInfo) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo;
        int isBuiltin;

        // The || short-circuits, so the launch-intent lookup only runs for packages under
        // /data/app.
        if (!packageInfo.applicationInfo.sourceDir.startsWith("/data/app") || ScanRoutine.packageManagerHolder.getLaunchIntentForPackage(packageInfo.packageName) == null) {
            isBuiltin = 1;
            applicationInfo = packageInfo.applicationInfo;
        } else {
            isBuiltin = 0;
            applicationInfo = packageInfo.applicationInfo;
        }
        return NetworkHelper.buildPackageEntity(applicationInfo, isBuiltin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.packages = ScanRoutine.packageManagerHolder.getInstalledPackages(PackageManager.GET_META_DATA);
        // Case-sensitive String.compareTo order, which ResultHandler expects the stored rows, read
        // with ORDER BY name, to share.
        Collections.sort(this.packages, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo lhs, PackageInfo rhs) {
                return lhs.packageName.compareTo(rhs.packageName);
            }
        });
        // attachToRoot is false, so the fragment manager attaches the inflated view, not this
        // call.
        return inflater.inflate(R.layout.fragment_fetching_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        int requestedOrientation;
        super.onStart();
        Activity activity = getActivity();
        // Example: a device in landscape with rotation 90 locks to SCREEN_ORIENTATION_LANDSCAPE;
        // turned to rotation 270 it locks to SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // An undefined orientation locks to landscape.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                // In landscape, rotation 0 or 90 locks to landscape, and 180 or 270 to reverse
                // landscape.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
            // In portrait, rotation 0 or 270 locks to portrait, and the others to reverse
            // portrait.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        // With a fixed orientation, turning the device during the load causes no orientation
        // change until onComplete resets it to unspecified.
        activity.setRequestedOrientation(requestedOrientation);
        PackageDao packageDao = AgentManager.getDatabase().packageDao();
        // The views are found through the host activity, so its layout must already hold
        // fetchingProgress and packageName when onStart runs.
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.fetchingProgress);
        TextView packageNameView = (TextView) getActivity().findViewById(R.id.packageName);
        // Always fails: an empty table leads to a first import, any other error to a sync with the stored packages.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws IOException {
                PackageDaoImpl daoImpl = (PackageDaoImpl) AgentManager.getDatabase().packageDao();
                int count = 0;
                RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM packages", 0);
                daoImpl.database.assertNotSuspendingTransaction();
                Cursor cursor = DBUtil.query(daoImpl.database, roomSQLiteQuery, false, null);
                try {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                } finally {
                    // Cursor and query are released in finally, even when reading the count
                    // throws.
                    cursor.close();
                    roomSQLiteQuery.release();
                }
                // With 0 rows an EmptyResultSetException selects the batch import; with, say, 120
                // rows the IOException selects the merge in ResultHandler.
                if (count == 0) {
                    throw new EmptyResultSetException("");
                }
                throw new IOException();
            }
        }).subscribeOn(Schedulers.computation()).onErrorResumeNext(new LoadPackagesFunction(this, progressBar, packageNameView, packageDao)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            // observeOn delivers completion and error on the main thread, so both callbacks may
            // touch views and start activities.
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // getActivity() returns null once the fragment is detached; the
                // NullPointerException that follows is caught and printed, and no navigation
                // happens.
                try {
                    SplashFragment.this.startActivity(new Intent(SplashFragment.this.getActivity(), MainActivity.class));
                    // Releases the orientation lock set before the load.
                    SplashFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // Finishing the host removes the splash screen from the task after
                    // MainActivity is started.
                    SplashFragment.this.getActivity().finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed load only shows a long toast, and the orientation lock set above stays
                // in place.
                // The application context, since the fragment may be detached by now.
                Toast.makeText(BaseApplication.appContext, e.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
