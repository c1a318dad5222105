/*
 * Applies a new dashboard list to the screen. It shows or hides the empty-state text by list size
 * and hands the list to the activity's PackageAdapter. ListSubscriber runs it on the main thread,
 * which these view and adapter changes require.
 */
package app.dashboard.ui;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;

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
        if (items.size() > 0) {
            owner.activity.findViewById(R.id.emptyTextView).setVisibility(View.GONE);
        } else {
            owner.activity.findViewById(R.id.emptyTextView).setVisibility(View.VISIBLE);
        }
        PackageAdapter adapter = owner.activity.adapter;
        List<DashboardEntry> currentItems = adapter.packages;
        // On the first delivery the adapter has no list, so it takes the given list itself with no
        // diff. Later deliveries copy the items into the existing list and notify only the changed
        // rows.
        if (currentItems != null) {
            // Diff is computed against the old contents before they are replaced
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(adapter.new PackageDiffCallback(currentItems, items), false);
            adapter.packages.clear();
            adapter.packages.addAll(items);
            // Updates are dispatched after the contents are replaced, so the adapter's list
            // matches the positions being notified.
            diffResult.dispatchUpdatesTo(adapter);
        } else {
            adapter.packages = items;
        }
    }
}
