/*
 * Click listener that launches the activity class returned by the held ScanActivity's
 * getGlobalActivityClass, using that activity as both context and launcher.
 */
package app.dashboard.ui;

import android.content.Intent;
import android.view.View;

public final class OpenPageClickListener implements View.OnClickListener {
    public final ScanActivity activity;

    public OpenPageClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, activity.getGlobalActivityClass()));
    }
}
