/*
 * Repeats the refresh flow with the test backend stopped before the details open. Selecting
 * refresh must show the unreachable toast, leave the activity running and start nothing.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.zenvodor.egambit.common.activities.PackageActivity;
import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;

import app.dashboard.DashboardEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The refresh item with the backend unreachable: the details stay open and say so. */
public class RefreshUnreachableTest extends JobTest {

    @Test
    public void refreshWithoutBackendShowsError() throws Exception {
        signIn();
        install("com.example.refresh", "refresh".getBytes(), false);
        DashboardEntry entry = new DashboardEntry();
        entry.setPackageEntry(store("com.example.refresh"));
        entry.setSummary(null);
        entry.setRequestEntry(null);
        // The backend is stopped before the activity is built, so every request the details make
        // fails.
        backend.stop();

        PackageActivity details = Robolectric.buildActivity(PackageActivity.class,
                new Intent(app, PackageActivity.class).putExtra("resume", entry)).setup().get();
        ShadowLooper.idleMainLooper();
        MenuItem refresh = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_update);
        await(refresh::isEnabled);
        details.onOptionsItemSelected(refresh);

        String unreachable = details.getString(R.string.package_activity_network_unreachable);
        // The toast appears only after the failed call returns, so it is awaited.
        await(() -> unreachable.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details.isFinishing());
        // A null intent shows that nothing was launched from the application context, which is the
        // path a successful refresh uses to restart.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
