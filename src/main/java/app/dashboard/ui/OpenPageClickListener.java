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
        ScanActivity this_ = this.activity;
        // The target comes from getGlobalActivityClass at click time, and the activity is the
        // launching context.
        this_.startActivity(new Intent(this_, this_.getGlobalActivityClass()));
    }
}
