/*
 * Click listener that starts DashboardActivity with integer extras "filter" 1 and "extra" 2. The
 * component comes from the application context, while launching goes through the held
 * ScanActivity, which avoids needing a new-task flag.
 */
package app.dashboard.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvodor.egambit.common.activities.DashboardActivity;

public class DashboardFilter1Extra2Listener implements View.OnClickListener {
    public final ScanActivity activity;

    public DashboardFilter1Extra2Listener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("filter", 1);
        intent.putExtra("extra", 2);
        activity.startActivity(intent);
    }

}
