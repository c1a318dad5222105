/*
 * Drives GlobalSecurityActivity through two device states: first with ADB and verify-apps on, then
 * with both off after a pause and resume. In each state it checks the row texts, each row's status
 * icon by drawable resource ID, and which settings screen a tap starts. Rows are read by index (0
 * unknown sources, 1 USB debugging, 2 Play Protect), so reordering the layout breaks every
 * assertion.
 */
package com.zenvodor.egambit.home.jobs;

import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.GlobalSecurityActivity;

import app.ui.widgets.StatusEntryView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The device checks read unknown sources, USB debugging and Play Protect, and their rows open the settings. */
public class DeviceSecurityTest extends JobTest {

    @Test
    public void rowsShowDeviceChecks() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // commit writes the preference synchronously, so it is stored before the activity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("verify_apps_enabled", true).commit();

        ActivityController<GlobalSecurityActivity> controller = Robolectric.buildActivity(GlobalSecurityActivity.class).setup();
        GlobalSecurityActivity security = controller.get();
        LinearLayout rows = security.findViewById(R.id.linearLayout);
        // The Play Protect row's safety field stays null until its check reports, so the texts are
        // read only after it is set.
        await(() -> security.playProtectItem.safety != null);
        assertEquals("Unknown sources\n\nUSB debugging\nUSB debugging is on. Turn it off in the developer options.\nPlay Protect\n",
                texts(rows).replaceAll("(?m)^Play Protect\n.+\n", "Play Protect\n"));
        assertEquals(R.drawable.ic_build_black_24dp, icon(rows, 0));
        assertEquals(R.drawable.ic_error_black_24dp, icon(rows, 1));
        assertEquals(R.drawable.ic_verified_user_black_24dp, icon(rows, 2));

        rows.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(security).getNextStartedActivity().getAction());
        rows.getChildAt(1).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(security).getNextStartedActivity().getAction());
        rows.getChildAt(2).performClick();
        // The verify-apps task reports on the main thread
        ShadowLooper.idleMainLooper();
        assertEquals("com.google.android.gms.security.settings.VerifyAppsSettingsActivity",
                shadowOf(security).getNextStartedActivity().getComponent().getClassName());

        // Debugging off and Play Protect off, back on the screen
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("verify_apps_enabled", false).commit();
        // Pausing and resuming makes the screen read both settings again without recreating it, so
        // rows still refers to the same views.
        controller.pause().resume();
        await(() -> !((StatusEntryView) rows.getChildAt(2)).safety);
        assertEquals(R.drawable.ic_verified_user_black_24dp, icon(rows, 1));
        assertEquals(R.drawable.ic_error_black_24dp, icon(rows, 2));
        // With debugging off the USB row starts nothing, so the next started activity is null.
        rows.getChildAt(1).performClick();
        assertNull(shadowOf(security).getNextStartedActivity());
        // Tapping Play Protect while it is off turns it on
        rows.getChildAt(2).performClick();
        await(() -> ((StatusEntryView) rows.getChildAt(2)).safety);
        assertEquals(R.drawable.ic_verified_user_black_24dp, icon(rows, 2));
    }

    /**
     * Returns the resource ID that the row's status drawable was created from, through
     * Robolectric's drawable shadow, so icons can be compared as R.drawable values.
     */
    private static int icon(LinearLayout rows, int row) {
        return shadowOf(((ImageView) rows.getChildAt(row).findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }
}
