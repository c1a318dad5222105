/*
 * Click listener that starts DashboardActivity with the integer extra "filter" set to 3 and no
 * "extra" key. The intent is built from the application context but launched by the held
 * ScanActivity.
 */
package app.dashboard.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvodor.egambit.common.activities.DashboardActivity;

public class DashboardFilter3Listener implements View.OnClickListener {
    public final ScanActivity activity;

    public DashboardFilter3Listener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("filter", 3);
        activity.startActivity(intent);
    }
}
