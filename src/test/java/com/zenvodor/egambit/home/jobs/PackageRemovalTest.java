/*
 * Stores one installed package, removes it from the package manager and delivers
 * ACTION_PACKAGE_REMOVED straight to the receiver the manifest resolves. It then awaits an empty
 * packages table and a succeeded package_removed_wkr work, and checks that no request row remains
 * for the package.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.work.WorkInfo;

import com.zenvodor.egambit.common.broadcasts.PackageRemovedBroadcastReceiver;
import com.zenvodor.egambit.home.JobTest;

import app.database.query.PackageEntity;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A removed app is tagged with a status-11 request; the scheduler's removal worker then deletes its rows. */
public class PackageRemovalTest extends JobTest {

    @Test
    public void removedAppLeavesTheDatabase() throws Exception {
        signIn();
        connect(true);
        install("com.example.gone", "gone".getBytes(), false);
        PackageEntity gone = store("com.example.gone");
        // Exactly one row exists before removal, so the later empty check shows that this row was
        // deleted.
        assertEquals(1, packageRows().size());

        shadowOf(app.getPackageManager()).removePackage("com.example.gone");
        // Robolectric registers manifest receivers without their data scheme, so the broadcast goes to the receiver the manifest resolves for it.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, 0);
        // Asserting the resolved receiver ties the direct onReceive call to the manifest entry, so
        // a renamed receiver fails here.
        assertEquals(PackageRemovedBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new PackageRemovedBroadcastReceiver().onReceive(app, removed);
        await(() -> packageRows().isEmpty());
        // The list is checked for entries first, so get(0) is only read once the work exists.
        await(() -> !work("package_removed_wkr").isEmpty() && work("package_removed_wkr").get(0).getState() == WorkInfo.State.SUCCEEDED);
        assertNull(request(gone.packageId));
    }
}
