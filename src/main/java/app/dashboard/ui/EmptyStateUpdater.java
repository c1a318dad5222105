package app.dashboard.ui;

import android.view.View;

import app.dashboard.DashboardEntry;
import app.scan.PackageAdapter;

import com.zenvodor.egambit.home.R;

import java.util.List;

public class EmptyStateUpdater implements Runnable {

    public final ListSubscriber owner;

    public final List<DashboardEntry> items;

    public EmptyStateUpdater(ListSubscriber owner, List<DashboardEntry> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        // An empty list shows emptyTextView; any entry hides it.
        if (items.size() > 0) {
            owner.activity.findViewById(R.id.emptyTextView).setVisibility(View.GONE);
        } else {
            owner.activity.findViewById(R.id.emptyTextView).setVisibility(View.VISIBLE);
        }
        PackageAdapter adapter = owner.activity.adapter;
        List<DashboardEntry> currentItems = adapter.items;
        // The first delivery gives the adapter this list itself, with no change notification.
        // Later deliveries copy into the adapter's existing list.
        if (currentItems != null) {
            // Diff is computed against the old contents before they are replaced
            c.r.b.n.c_2 diffResult = c.r.b.n.a(adapter.new DiffCallback(currentItems, items), false);
            adapter.items.clear();
            adapter.items.addAll(items);
            // Dispatched after the swap, so the adapter holds the new contents when it is
            // notified.
            diffResult.a(adapter);
        } else {
            adapter.items = items;
        }
    }
}
