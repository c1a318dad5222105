/*
 * Click listener that opens DashboardActivity with integer extras "filter" 1 and "extra" 3. The
 * intent targets the application context, yet startActivity runs on the held ScanActivity, so the
 * launch needs no new-task flag.
 */
package app.dashboard.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvodor.egambit.common.activities.DashboardActivity;

public class DashboardFilter1Extra3Listener implements View.OnClickListener {
    public final ScanActivity activity;

    public DashboardFilter1Extra3Listener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("filter", 1);
        intent.putExtra("extra", 3);
        activity.startActivity(intent);
    }
}
