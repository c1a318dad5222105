/*
 * Click listener that starts DashboardActivity with integer extras "filter" 2 and "extra" 5. The
 * intent is created from the application context and launched through the held ScanActivity, so no
 * new-task flag is required.
 */
package app.dashboard.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvodor.egambit.common.activities.DashboardActivity;

public class DashboardFilter2Extra5Listener implements View.OnClickListener {
    public final ScanActivity activity;

    public DashboardFilter2Extra5Listener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("filter", 2);
        intent.putExtra("extra", 5);
        activity.startActivity(intent);
    }
}
