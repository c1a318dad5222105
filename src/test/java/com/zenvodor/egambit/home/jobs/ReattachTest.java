/*
 * Starts a scan from the main screen while the test holds the backend's monitor, then recreates
 * the activity in the middle of the scan. The new instance must show the scanning label and hide
 * the scan button. Releasing the monitor lets the scan finish, after which the recreated screen
 * shows the button again.
 */
package com.zenvodor.egambit.home.jobs;

import android.view.View;
import android.widget.TextView;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;

import app.scan.ScanRoutine;
import app.scan.service.ScanService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** A scan running while the main screen is recreated shows its progress on the new screen, until it ends. */
public class ReattachTest extends JobTest {

    @Test
    public void progressReachesRecreatedScreen() throws Exception {
        signIn();
        install("com.example.fresh", "fresh".getBytes(), false);
        store("com.example.fresh");
        ScanRoutine.preferences.edit().putLong(app.getString(R.string.last_delayed_key), System.currentTimeMillis()).commit();
        ScanService service = startScanService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity recreated;
        synchronized (backend) {
            // The backend answers only after the rotation.
            controller.get().findViewById(R.id.button).performClick();
            // scanState 1 is awaited before recreating, so the recreation happens while the scan
            // is in flight and not before it starts.
            await(() -> service.scanState == 1);
            recreated = controller.recreate().get();
            TextView scanText = recreated.findViewById(R.id.scanText);
            await(() -> scanText.getText().toString().equals(recreated.getString(R.string.main_activity_button_scanning)));
            assertEquals(View.GONE, recreated.findViewById(R.id.scanButton).getVisibility());
        }
        // Outside the synchronized block the backend can answer, so the scan ends and the
        // recreated screen brings the scan button back.
        await(() -> recreated.findViewById(R.id.scanButton).getVisibility() == View.VISIBLE);
        assertEquals(recreated.getString(R.string.main_activity_button_scan), ((TextView) recreated.findViewById(R.id.scanText)).getText().toString());
    }
}
