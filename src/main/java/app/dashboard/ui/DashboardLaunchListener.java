/*
 * Opens DashboardActivity on click and passes two integer extras, filter and extra, both set to 1.
 */
package app.dashboard.ui;

import android.content.Intent;
import android.view.View;

import com.zenvodor.egambit.common.activities.DashboardActivity;

public class DashboardLaunchListener implements View.OnClickListener {

    public final ScanActivity activity;

    public DashboardLaunchListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), DashboardActivity.class);
        intent.putExtra("filter", 1);
        intent.putExtra("extra", 1);

        // The activity starts the intent itself, not the application context, so no new-task flag
        // is needed.
        activity.startActivity(intent);
    }
}
