/*
 * Click listener that opens whichever activity class the held ScanActivity returns from
 * getSettingsActivityClass, with that activity as both context and launcher.
 */
package app.dashboard.ui;

import android.content.Intent;
import android.view.View;

public final class ActivityLaunchClickListener implements View.OnClickListener {
    public final ScanActivity activity;

    public ActivityLaunchClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, activity.getSettingsActivityClass()));
    }

}
