/*
 * Starts the foreground service twice, then simulates two installs through added(). A plain app
 * gets a row and a request with endpoint 4 and status 1; an app matching the whitelist pattern
 * gets status 2 in its row and no request. Rows are read in the order they were added, so the
 * second check uses index 1.
 */
package com.zenvodor.egambit.home.jobs;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.services.ForegroundService;
import com.zenvodor.egambit.home.services.PackageAddedService;

import app.core2.AgentManager;
import app.database.query.RequestEntity;
import app.scan.ScanSettings;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An installed app is stored and scanned (the backend asks for its APK); a whitelisted one is stored with status 2 and not scanned. */
public class PackageInstallTest extends JobTest {

    @Test
    public void installedAppIsStoredAndScanned() throws Exception {
        signIn();
        // The whitelist holds one wildcard pattern; org.trusted.tool matches it and
        // com.example.fresh does not.
        ScanSettings.preferences.edit().putStringSet(app.getString(R.string.settings_advanced_whitelist_set_key), Collections.singleton("org.trusted.*")).commit();
        // Started twice, as a repeated start or a sticky restart does
        Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).startCommand(0, 2);

        added("com.example.fresh");
        assertEquals("com.example.fresh 0 1", packageRows().get(0));
        RequestEntity request = request(packageId("com.example.fresh"));
        assertEquals(4, request.endpoint);
        assertEquals(1, request.status);

        added("org.trusted.tool");
        assertEquals("org.trusted.tool 2 1", packageRows().get(1));
        // No request row exists, so the whitelisted package was not sent for scanning.
        assertNull(request(packageId("org.trusted.tool")));
    }

    /**
     * Reads the packageId directly from the packages table, expecting a row for the name;
     * try-with-resources closes the cursor.
     */
    private static long packageId(String name) {
        try (android.database.Cursor c = AgentManager.getDatabase().query("SELECT packageId FROM packages WHERE name = ?", new Object[] {name})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Installs the app and sends the broadcast Android sends; runs the service the receiver starts until it stops itself. */
    private void added(String name) throws Exception {
        install(name, name.getBytes(), false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
        // Idling the main looper delivers the broadcast, so the receiver has started its service
        // before the check below.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PackageAddedService.class.getName(), started.getComponent().getClassName());
        // Exactly one service start is expected for each broadcast.
        assertNull(shadowOf(app).peekNextStartedService());
        // The service is built from the intent the receiver started, so it runs with that intent's
        // data and extras.
        Service service = Robolectric.buildService(PackageAddedService.class, started).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
    }
}
