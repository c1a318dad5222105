/*
 * Stops the test backend, then checks two paths. A scan started from the main screen shows the
 * unreachable toast and re-enables its button. A query request sent directly through ScanRoutine
 * ends at status 3 in the database.
 */
package com.zenvodor.egambit.home.jobs;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;

import app.dashboard.PackageInput;
import app.database.query.AppDatabase2;
import app.database.query.PackageEntity;
import app.network.NetworkHelper;
import app.scan.ScanRoutine;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** An unreachable backend: the scan shows the network error, and a request to send waits for a connection (status 3). */
public class UnreachableBackendTest extends JobTest {

    @Test
    public void unreachableBackend() throws Exception {
        signIn();
        install("com.example.fresh", "fresh".getBytes(), false);
        PackageEntity fresh = store("com.example.fresh");
        ScanRoutine.preferences.edit().putLong(app.getString(R.string.last_delayed_key), System.currentTimeMillis()).commit();
        backend.stop();
        startScanService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.button).performClick();
        await(() -> main.getString(R.string.package_activity_network_unreachable).equals(ShadowToast.getTextOfLatestToast()));
        // The button must come back enabled after the failure so that another scan can be started.
        await(() -> main.findViewById(R.id.button).isEnabled());

        // A request to query the package again (action 1), as a scan stores it.
        long requestId = background(() -> ((AppDatabase2) ScanRoutine.getInstance().getDaoProvider()).insert(NetworkHelper.buildRequest(fresh.packageId, 1, 4, 1)));
        // The send is subscribed on the io scheduler with errors completed, so the expected
        // failure does not reach the test thread; its outcome is read from the stored request.
        ScanRoutine.getInstance().sendRequest(requestId, new PackageInput("com.example.fresh")).subscribeOn(Schedulers.io()).onErrorComplete().subscribe();
        // The request row is kept after the failure, now at status 3.
        await(() -> background(() -> ScanRoutine.getInstance().getDaoProvider().getRequest(fresh.packageId)).status == 3);
    }
}
