package app.dashboard.ui;

import android.widget.Toast;

import app.core.BaseApplication;
import app.dashboard.DashboardEntry;

import com.zenvodor.egambit.common.activities.DashboardActivity;

import java.util.List;

public class ListSubscriber implements h.a.b_2 {

    public final DashboardActivity activity;

    @Override
    public void c(h.a.c_2 subscription) {
        // Long.MAX_VALUE asks for unbounded demand, so deliveries are never held back.
        subscription.h(Long.MAX_VALUE);
    }

    @Override
    public void d(Object value) {
        List<DashboardEntry> items = (List<DashboardEntry>) value;

        EmptyStateUpdater updater = new EmptyStateUpdater(this, items);
        // Each delivered list is applied through a fresh EmptyStateUpdater scheduled on
        // e.a.u.a.a.a().
        new e.a.y.e.a.h_2(updater).n(e.a.u.a.a.a())
                .l();
    }

    @Override
    public void a(Throwable error) {
        error.printStackTrace();
        // Errors are both logged and shown as a long toast with the exception text.
        Toast.makeText(BaseApplication.appContext, error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void b() {

    }

    public ListSubscriber(DashboardActivity activity) {
        this.activity = activity;
    }
}
