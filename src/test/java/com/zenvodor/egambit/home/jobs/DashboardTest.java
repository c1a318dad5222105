/*
 * Seeds five installed packages, each stored with either a score or a request status, then opens
 * the dashboard once per filter and extra pair and checks the listed names and status icons in row
 * order. Each case builds its own intent and activity, awaits the layout and finishes the activity
 * before the next case, so cases never share a screen. Icons are compared by identity with index 0
 * of DashboardEntry's shared icon arrays.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.egambit.common.activities.DashboardActivity;
import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;

import app.dashboard.DashboardEntry;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Each filter of the main screen lists its packages with their status icons, or the empty text. */
public class DashboardTest extends JobTest {

    @Test
    public void eachFilterListsItsPackages() throws Exception {
        // name, score (0 none), request status (0 none)
        Object[][] seeds = {{"good", 1, 0}, {"bad", 3, 0}, {"scheduled", 0, 5}, {"unmetered", 0, 6}, {"unknown", 0, 0}};
        // Each name also serves as the APK's bytes, so every package has distinct content;
        // storeScan gets a score or a status, and in these seeds one of the two is always zero.
        for (Object[] seed : seeds) {
            install("com.example." + seed[0], ((String) seed[0]).getBytes(), false);
            storeScan(store("com.example." + seed[0]), (Integer) seed[1], (Integer) seed[2]);
        }

        // filter, extra (-1 none), listed rows, their status icons
        Object[][] cases = {
                {0, -1, "com.example.bad\ncom.example.good\ncom.example.scheduled\ncom.example.unknown\ncom.example.unmetered\n",
                        new Drawable[]{DashboardEntry.bugIcons[0], DashboardEntry.verifiedIcons[0], DashboardEntry.historyIcons[0],
                                DashboardEntry.helpIcons[0], DashboardEntry.dataSettingIcons[0]}},
                {1, 1, "com.example.good\n", new Drawable[]{DashboardEntry.verifiedIcons[0]}},
                {1, 2, "", new Drawable[0]},
                {1, 3, "com.example.bad\n", new Drawable[]{DashboardEntry.bugIcons[0]}},
                {2, 5, "com.example.scheduled\n", new Drawable[]{DashboardEntry.historyIcons[0]}},
                {2, 6, "com.example.unmetered\n", new Drawable[]{DashboardEntry.dataSettingIcons[0]}},
                {3, -1, "com.example.unknown\n", new Drawable[]{DashboardEntry.helpIcons[0]}}};
        for (Object[] kind : cases) {
            Intent intent = new Intent(app, DashboardActivity.class).putExtra("filter", (Integer) kind[0]);
            // An extra of -1 means the intent carries no "extra" key at all, as in the filter-0
            // and filter-3 cases, rather than an extra whose value is -1.
            if ((Integer) kind[1] >= 0) {
                intent.putExtra("extra", (Integer) kind[1]);
            }
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
            RecyclerView list = dashboard.findViewById(R.id.recyclerView);
            View empty = dashboard.findViewById(R.id.emptyTextView);
            Drawable[] icons = (Drawable[]) kind[3];
            // The empty text must be visible exactly when no rows are expected, and the child
            // count must match the icon count; for example, filter 1 extra 2 expects 0 rows and a
            // visible empty view, while filter 0 expects 5 rows and a gone one.
            await(() -> empty.getVisibility() == (icons.length == 0 ? View.VISIBLE : View.GONE)
                    && list.getChildCount() == icons.length);

            // All cases run in one test method, so the message names the failing filter and extra.
            String message = "filter " + kind[0] + " extra " + kind[1];
            // Rows come back as newline-terminated names; the filter-0 expectation lists them in
            // alphabetical order.
            assertEquals(message, kind[2], texts(list));
            for (int i = 0; i < icons.length; i++) {
                assertSame(message, icons[i], ((ImageView) list.getChildAt(i).findViewById(R.id.packageStatus)).getDrawable());
            }
            // Finishing releases this activity before the next case builds a new one.
            dashboard.finish();
        }
    }
}
