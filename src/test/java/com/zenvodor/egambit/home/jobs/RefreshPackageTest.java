/*
 * Stores a package with a hash the test backend knows, then opens its details from a dashboard
 * entry that has no summary and no request. It selects the refresh menu item and checks that the
 * details finish and restart themselves with the backend's verdict in the entry.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.zenvodor.egambit.common.activities.PackageActivity;
import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;

import app.core2.AgentManager;
import app.dashboard.DashboardEntry;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The refresh item asks the backend again and reopens the details with the new verdict. */
public class RefreshPackageTest extends JobTest {

    /** The hash backend.json knows as bad (score 3, reputation 1). */
    private static final String BAD_HASH = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855";

    @Test
    public void refreshReopensWithNewVerdict() throws Exception {
        signIn();
        install("com.example.refresh", "refresh".getBytes(), false);
        PackageEntity entity = store("com.example.refresh");
        entity.hash = BAD_HASH;
        // The hash is saved through the DAO, so the stored row carries it and not only this
        // object.
        background(() -> ((PackageDaoImpl) AgentManager.getDatabase().packageDao()).update(entity));
        DashboardEntry entry = new DashboardEntry();
        entry.setPackageEntry(entity);
        entry.setSummary(null);
        entry.setRequestEntry(null);

        PackageActivity details = Robolectric.buildActivity(PackageActivity.class,
                new Intent(app, PackageActivity.class).putExtra("resume", entry)).setup().get();
        // Runs the tasks posted to the main looper during setup() before the toolbar menu is read.
        ShadowLooper.idleMainLooper();
        MenuItem refresh = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_update);
        // The item is enabled only some time after setup, so the test polls for it instead of
        // selecting it at once.
        await(refresh::isEnabled);
        details.onOptionsItemSelected(refresh);

        await(details::isFinishing);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageActivity.class.getName(), restart.getComponent().getClassName());
        // The restart is recorded on the application, and an activity started from a non-activity
        // context must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        DashboardEntry reloaded = restart.getParcelableExtra("resume");
        assertEquals(entity.packageId, reloaded.packageEntry.packageId);
        // Score 3 and rating 1 are the backend's values for BAD_HASH. The entry started with a
        // null summary, so these values can only come from the refresh.
        assertEquals(3, reloaded.summary.score);
        assertEquals(1, reloaded.summary.rating);
    }
}
