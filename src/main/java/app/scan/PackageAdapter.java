/*
 * Shows a dashboard list of installed packages in a RecyclerView, one row per DashboardEntry with
 * the app's icon, label and a status icon; tapping a row opens PackageActivity for that entry.
 * PackageDiffCallback compares an old and a new list by package id and stored fields, and reports
 * which parts of a row changed as an Integer payload. The payload form of onBindViewHolder turns
 * that payload into a partial rebind. Icons and labels come from a PackageManager held in a static
 * field, so BaseApplication.appContext must be set before the class is first used.
 */
package app.scan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseApplication;
import app.dashboard.DashboardEntry;
import app.database.query.DashboardSummary;
import app.database.query.PackageEntity;
import app.database.query.RequestEntity;

import com.zenvodor.egambit.common.activities.PackageActivity;
import com.zenvodor.egambit.home.R;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder>
{
    public static Context appContext;
    /**
     * Initialising this field also assigns appContext, so both are set together when the class
     * loads.
     */
    public static PackageManager packageManager =
            (appContext = BaseApplication.appContext.getApplicationContext()).getPackageManager();

    /**
     * Rows in display order; position n binds packages.get(n), and the list starts empty.
     */
    public List<DashboardEntry> packages;

    public PackageAdapter()
    {
        packages = new ArrayList<>();
    }

    @Override
    public int getItemCount()
    {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position)
    {
        // A full bind redraws icon, label and status.
        holder.bind(packages.get(position), true, true);
    }

    /**
     * Payloads are the Integers returned by PackageDiffCallback.getChangePayload: 1 for status, 2 for label, 3
     * for both. Several payloads for one row are merged. Unknown values add nothing, and a
     * non-Integer payload throws ClassCastException. With no payload the row is fully bound.
     */
    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position, List<Object> payloads)
    {
        if (payloads.isEmpty())
        {
            holder.bind(packages.get(position), true, true);
            return;
        }

        // Both flags start false, so a payload of 0 leads to a bind that only resets the click
        // listener.
        boolean rebindLabel = false;
        boolean rebindStatus = false;

        for (Object obj : payloads)
        {
            int val = (Integer) obj;

            switch (val)
            {
                case 1:
                    rebindStatus = true;
                    break;

                case 2:
                    rebindLabel = true;
                    break;

                case 3:
                    rebindStatus = true;
                    rebindLabel = true;
                    break;
            }
        }

        // The label flag is passed as doIcon, so a label change also reloads the icon.
        holder.bind(packages.get(position), rebindLabel, rebindStatus);
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LinearLayout root = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.entry_dashbord_new, parent, false);

        return new PackageViewHolder(root);
    }

    /**
     * Gives DiffUtil the old and new entry lists; two rows are the same item when their packages
     * share a packageId.
     */
    public class PackageDiffCallback extends DiffUtil.Callback
    {
        public List<DashboardEntry> oldList;
        public List<DashboardEntry> newList;

        public PackageDiffCallback(List<DashboardEntry> oldList, List<DashboardEntry> newList)
        {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize()
        {
            return oldList.size();
        }

        @Override
        public int getNewListSize()
        {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldPos, int newPos)
        {
            PackageEntity oldPackage = oldList.get(oldPos).packageEntry;
            PackageEntity newPackage = newList.get(newPos).packageEntry;
            // An entry without a PackageEntity never matches, so DiffUtil treats it as removed and
            // reinserted.
            if (oldPackage != null && newPackage != null)
            {
                return oldPackage.packageId == newPackage.packageId;
            }
            return false;
        }

        /**
         * DiffUtil calls this only for pairs that areItemsTheSame accepted, so both package
         * entries are non-null here; summary and requestEntry must be non-null too. Contents are
         * equal only when packageId, status, summary rating and request timestamp all match.
         */
        @Override
        public boolean areContentsTheSame(int oldPos, int newPos)
        {
            DashboardEntry oldDashboardEntry = oldList.get(oldPos);
            DashboardEntry newDashboardEntry = newList.get(newPos);

            PackageEntity oldPackage = oldDashboardEntry.packageEntry;
            PackageEntity newPackage = newDashboardEntry.packageEntry;
            if (oldPackage.packageId != newPackage.packageId)
            {
                return false;
            }

            if (oldPackage.status != newPackage.status)
            {
                return false;
            }

            DashboardSummary oldSum = oldDashboardEntry.summary;
            DashboardSummary newSum = newDashboardEntry.summary;
            if (oldSum.rating != newSum.rating)
            {
                return false;
            }

            RequestEntity oldRequest = oldDashboardEntry.requestEntry;
            RequestEntity newRequest = newDashboardEntry.requestEntry;
            if (oldRequest.timestamp != newRequest.timestamp)
            {
                return false;
            }

            return true;
        }

        /**
         * Returns 1 when only the status changed, 2 when only the hash changed, and 3 when both
         * changed or the package ids differ; it returns 0 otherwise. Hashes are compared ignoring
         * case, so "ABC" and "abc" count as equal. Example: same id, status 1 becomes 2, same hash
         * gives 1.
         */
        @Override
        public Object getChangePayload(int oldPos, int newPos)
        {
            int UPDATE_STATUS = 1;
            int UPDATE_LABEL = 2;
            int UPDATE_BOTH = 3;

            PackageEntity oldPackage;
            PackageEntity newPackage;
            try
            {
                oldPackage = oldList.get(oldPos).packageEntry;
            }
            catch (IndexOutOfBoundsException ex)
            {
                oldList.toString();
                // A position outside either list also yields 3, which asks for a full rebind.
                return UPDATE_BOTH;
            }

            try
            {
                newPackage = newList.get(newPos).packageEntry;
            }
            catch (IndexOutOfBoundsException ex)
            {
                newList.toString();
                return UPDATE_BOTH;
            }

            if (oldPackage.packageId != newPackage.packageId)
            {
                return UPDATE_BOTH;
            }

            if (oldPackage.status != newPackage.status)
            {
                if (!oldPackage.hash.equalsIgnoreCase(newPackage.hash))
                {
                    return UPDATE_BOTH;
                }
                else
                {
                    return UPDATE_STATUS;
                }
            }

            if (!oldPackage.hash.equalsIgnoreCase(newPackage.hash))
            {
                return UPDATE_LABEL;
            }

            return 0;
        }
    }

    public static class PackageViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout root;
        public ImageView icon, status;
        public TextView label;

        public PackageViewHolder(LinearLayout v)
        {
            super(v);

            icon = v.findViewById(R.id.packageIcon);
            label = v.findViewById(R.id.packageLabel);
            status = v.findViewById(R.id.packageStatus);

            root = v;
        }

        /**
         * doIcon redraws icon and label together and doStatus redraws the status image; every call
         * that gets past the ApplicationInfo check sets a new click listener.
         */
        public void bind(DashboardEntry entry, boolean doIcon, boolean doStatus)
        {
            ApplicationInfo appInfo = entry.appInfo;

            // Without ApplicationInfo the icon and label can't be loaded, so the row only loses
            // its click listener.
            if (appInfo == null)
            {
                String info = "Cannot bind a void entry!";
                if (entry.packageEntry != null)
                {
                    info = "Cannot get info for package " + entry.packageEntry.name + " !";
                }

                Log.e("DashboardAdapter:bind", info);
                root.setOnClickListener(null);
                return;
            }

            if (doIcon)
            {
                try
                {
                    // Loading a large icon can run out of memory; the error is logged and the
                    // label is still set.
                    icon.setImageDrawable(packageManager.getApplicationIcon(appInfo));
                }
                catch (OutOfMemoryError ex)
                {
                    Log.w("DashboardAdapter:bind", "Out of memory, skipping icon");
                }

                label.setText(packageManager.getApplicationLabel(entry.appInfo));
            }

            if (doStatus)
            {
                // Statuses 2 and 3 both show a star tinted with colorStatusLater; any other status
                // takes its icon from the entry.
                if (entry.packageEntry.status == 2 ||
                        entry.packageEntry.status == 3)
                {
                    Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_star_black_24dp);
                    try
                    {
                        drawable.setColorFilter(ResourcesCompat.getColor(appContext.getResources(), R.color.colorStatusLater, null),
                                PorterDuff.Mode.SRC_IN);
                    }
                    catch (NullPointerException ex)
                    {
                        Log.w("DashboardAdapter:bind", "Cannot get ic_star_black_24dp drawable!");
                    }

                    status.setImageDrawable(drawable);
                }
                else
                {
                    status.setImageDrawable(entry.getStatusIcon(true));
                }
            }

            root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(appContext, PackageActivity.class);
                    // The listener captures entry from this bind, so a tap opens the entry last
                    // bound to the row.
                    intent.putExtra("resume", entry);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    appContext.startActivity(intent);
                }
            });
        }
    }
}
