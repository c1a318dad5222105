/*
 * Stores one package with an empty APK, marks the automatic scan as recent and starts the scan
 * service, whose foreground notification uses ID 1337. A button click made while holding the
 * backend's lock lets the test see the progress notification at a maximum of 1. After release it
 * awaits the finished notification 1338, checks that the progress notification has reset to a
 * maximum of 0, and awaits the threat notification tagged with the package name under ID 1339.
 */
package com.zenvodor.egambit.home.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;

import app.scan.ScanRoutine;
import app.scan.service.ScanService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The foreground progress notification while scanning, then scan-finished and the threat notification of a score-3 verdict. */
public class NotificationsTest extends JobTest {

    @Test
    public void scanNotifies() throws Exception {
        signIn();
        PackageInfo threat = install("com.example.threat", new byte[0], false);
        new FileOutputStream(threat.applicationInfo.publicSourceDir).close();
        store("com.example.threat");
        // Recording a recent automatic scan keeps the main screen from starting its own, so the
        // button's scan is the only one.
        ScanRoutine.preferences.edit().putLong(app.getString(R.string.last_delayed_key), System.currentTimeMillis()).commit();
        ScanService service = startScanService();
        assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        synchronized (backend) {
            main.findViewById(R.id.button).performClick();
            // A maximum of 1 matches the single stored package; the channel check confirms that ID
            // 1337 still belongs to the foreground channel.
            await(() -> notifications.getNotification(1337) != null && notifications.getNotification(1337).extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 1);
            assertEquals("foregroundService", notifications.getNotification(1337).getChannelId());
            // Past the notification's one-second throttle
            Thread.sleep(1100);
        }
        await(() -> notifications.getNotification(1338) != null);
        assertEquals("scanFinished", notifications.getNotification(1338).getChannelId());
        // The progress notification stays at 0 of 0 once the scan has ended.
        long settled = System.currentTimeMillis() + 600;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(0, notifications.getNotification(1337).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // The threat notification is looked up by tag and ID, the tag being the package name.
        await(() -> notifications.getNotification("com.example.threat", 1339) != null);
        Notification threatNotice = notifications.getNotification("com.example.threat", 1339);
        assertEquals("resultsNotifier", threatNotice.getChannelId());
        assertEquals(app.getString(R.string.package_activity_bad), threatNotice.extras.getString(Notification.EXTRA_TEXT));
        // A content intent must be present, so tapping the notification opens something.
        assertNotNull(threatNotice.contentIntent);
    }
}
