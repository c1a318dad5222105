/*
 * Click listener that starts DashboardActivity with only the integer extra "filter" set to 0. The
 * intent is built from the application context, but startActivity is called on the held
 * ScanActivity, so no new-task flag is needed.
 */
package app.dashboard.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvodor.egambit.common.activities.DashboardActivity;

public final class DashboardAllClickListener implements View.OnClickListener {
    public final ScanActivity activity;

    public DashboardAllClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("filter", 0);
        activity.startActivity(intent);
    }

}
