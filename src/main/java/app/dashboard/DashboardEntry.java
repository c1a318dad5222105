package app.dashboard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.zenvodor.egambit.home.R;

import app.core.BaseApplication;
import app.database.query.DashboardSummary;
import app.database.query.PackageEntity;
import app.database.query.RequestEntity;

/**
 * A container for holding a single PackageEntity instance, DashboardSummary instance,
 * RequestEntity instance, plus ApplicationInfo for a given package.
 */
public class DashboardEntry implements Parcelable {

    /* The container is a DashboardPair with an associated ApplicationInfo and RequestEntity */
    public PackageEntity packageEntry;
    public DashboardSummary summary;
    public RequestEntity requestEntry;
    public ApplicationInfo appInfo;

    /* Static helper icon references */
    public static Context appContext = BaseApplication.appContext;
    public static PackageManager packageManager;
    /**
     * These arrays are built when the class first loads, in textual order after appContext, so
     * BaseApplication.appContext must already be set by then. Each array holds two drawables of
     * the same resource. Index 0 gets the plain status colour and index 1 the "Package" variant.
     */
    public static Drawable[] helpIcons = {
            ContextCompat.getDrawable(appContext, R.drawable.ic_help_outline_black_24dp),
            ContextCompat.getDrawable(appContext, R.drawable.ic_help_outline_black_24dp) };
    public static Drawable[] historyIcons = {
            ContextCompat.getDrawable(appContext, R.drawable.ic_history_black_24dp),
            ContextCompat.getDrawable(appContext, R.drawable.ic_history_black_24dp) };
    public static Drawable[] dataSettingIcons = {
            ContextCompat.getDrawable(appContext, R.drawable.ic_perm_data_setting_black_24dp),
            ContextCompat.getDrawable(appContext, R.drawable.ic_perm_data_setting_black_24dp) };
    public static Drawable[] diskFullIcons = {
            ContextCompat.getDrawable(appContext, R.drawable.ic_disc_full_black_24dp),
            ContextCompat.getDrawable(appContext, R.drawable.ic_disc_full_black_24dp) };
    public static Drawable[] cloudOffIcons = {
            ContextCompat.getDrawable(appContext, R.drawable.ic_cloud_off_black_24dp),
            ContextCompat.getDrawable(appContext, R.drawable.ic_cloud_off_black_24dp) };

    public static Drawable[] bugIcons = {
            ContextCompat.getDrawable(appContext, R.drawable.ic_bug_report_black_24dp),
            ContextCompat.getDrawable(appContext, R.drawable.ic_bug_report_black_24dp) };
    public static Drawable[] errorIcons = {
            ContextCompat.getDrawable(appContext, R.drawable.ic_error_black_24dp),
            ContextCompat.getDrawable(appContext, R.drawable.ic_error_black_24dp) };
    public static Drawable[] verifiedIcons= {
            ContextCompat.getDrawable(appContext, R.drawable.ic_verified_user_black_24dp),
            ContextCompat.getDrawable(appContext, R.drawable.ic_verified_user_black_24dp) };

    static {
        // Configure helper icons according to defined status colors
        helpIcons[0].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusUnknown, null), PorterDuff.Mode.SRC_IN);
        // Only index 1 is mutated. This gives it its own state, so its colour filter stays apart
        // from index 0 and from other drawables of the same resource. Every pair below follows the
        // same pattern.
        helpIcons[1].mutate();
        helpIcons[1].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusUnknownPackage, null), PorterDuff.Mode.SRC_IN);
        historyIcons[0].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusLater, null), PorterDuff.Mode.SRC_IN);
        historyIcons[1].mutate();
        historyIcons[1].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusLaterPackage, null), PorterDuff.Mode.SRC_IN);
        bugIcons[0].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusDangerous, null), PorterDuff.Mode.SRC_IN);
        bugIcons[1].mutate();
        bugIcons[1].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusDangerousPackage, null), PorterDuff.Mode.SRC_IN);
        errorIcons[0].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusWarning, null), PorterDuff.Mode.SRC_IN);
        errorIcons[1].mutate();
        errorIcons[1].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusWarningPackage, null), PorterDuff.Mode.SRC_IN);
        verifiedIcons[0].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusSafe, null), PorterDuff.Mode.SRC_IN);
        verifiedIcons[1].mutate();
        verifiedIcons[1].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusSafePackage, null), PorterDuff.Mode.SRC_IN);
        // Data-setting icons reuse the "Later" colours, and disk-full and cloud-off icons reuse
        // the "Unknown" colours.
        dataSettingIcons[0].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusLater, null), PorterDuff.Mode.SRC_IN);
        dataSettingIcons[1].mutate();
        dataSettingIcons[1].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusLaterPackage, null), PorterDuff.Mode.SRC_IN);
        diskFullIcons[0].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusUnknown, null), PorterDuff.Mode.SRC_IN);
        diskFullIcons[1].mutate();
        diskFullIcons[1].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusUnknownPackage, null), PorterDuff.Mode.SRC_IN);
        cloudOffIcons[0].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusUnknown, null), PorterDuff.Mode.SRC_IN);
        cloudOffIcons[1].mutate();
        cloudOffIcons[1].setColorFilter(ResourcesCompat.getColor(appContext.getResources(),
                R.color.colorStatusUnknownPackage, null), PorterDuff.Mode.SRC_IN);
        // Set last in the block; setPackageEntry relies on it.
        packageManager = appContext.getPackageManager();
    }

    /**
     * Return a {@code Drawable} icon corresponding to the status of the given container.
     * The status icon is determined using the given container's current DashboardSummary and
     * RequestEntity instances.
     * <p>
     * When the DashboardSummary has no latest request and a RequestEntity exists for the item,
     * the icon corresponds to the RequestEntity status. Otherwise the icon corresponds to the
     * DashboardSummary verdict. If neither applies, a default icon is output.
     *
     * @param isPackageSpecific Selects which of the two color variants of the icon is used.
     *
     * @return An appropriate {@link Drawable} based on the relevant DashboardSummary and/or
     * RequestEntity for the container.
     */
    public final Drawable getStatusIcon(boolean isPackageSpecific) {
        Drawable imageDrawable;
        // true selects index 0, the plain status colour; false selects index 1, the "Package"
        // colour.
        int useIndex = isPackageSpecific ? 0 : 1;
        imageDrawable = helpIcons[useIndex];    // Default status icon
        // Both summary and requestEntry are dereferenced, so setSummary and setRequestEntry or the
        // Parcel constructor must have run first. A summary packageId of -1 is the default that
        // setSummary puts in for a null summary.
        if (summary.packageId == -1){     // No status known, check last request status
            // -1 is the default from setRequestEntry(null); in that case the help icon stays.
            if (requestEntry.packageId != -1){
                // Statuses 1 to 5 show history, 6 and 7 data setting, and 8 disk full. Any other
                // value, including 0 and negatives, shows cloud-off.
                switch(requestEntry.status){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        imageDrawable = historyIcons[useIndex];
                        break;
                    case 6:
                    case 7:
                        imageDrawable = dataSettingIcons[useIndex];
                        break;
                    case 8:
                        imageDrawable = diskFullIcons[useIndex];
                        break;
                    default:
                        imageDrawable = cloudOffIcons[useIndex];
                        break;
                };
            }
        } else {                                // Status from latest request
            // Verdicts outside 1 to 3, such as the -1 default, keep the help icon.
            switch (summary.score){
                case 1:
                    imageDrawable = verifiedIcons[useIndex];
                    break;
                case 2:
                    imageDrawable = errorIcons[useIndex];
                    break;
                case 3:
                    imageDrawable = bugIcons[useIndex];
                    break;
            }
        }
        return imageDrawable;
    }

    /**
     * Sets the {@link PackageEntity} field to the specified {@code pkgEntry} and also sets
     * the {@code appInfo} field with a new {@link ApplicationInfo} instance derived from the
     * retrieved {@link PackageManager} instance.
     *
     * @param pkgEntry The {@link PackageEntity} instance to associate with this
     *                 {@link DashboardEntry}.
     */
    public void setPackageEntry(PackageEntity pkgEntry){
        // pkgEntry must not be null, because its name is the package looked up below.
        this.packageEntry = pkgEntry;
        try {
            this.appInfo = packageManager.getApplicationInfo(pkgEntry.name,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // For a package that is not installed, only a warning is logged and appInfo keeps its
            // previous value, which is null on a new entry.
            Log.w("DashboardEntry", e.toString());
        }
    }

    /**
     * Sets the {@link RequestEntity} field to the specified {@code request}, if valid. If
     * {@code request} is NULL, a new {@link RequestEntity} instance is created and initialized with
     * default values.
     *
     * @param request The {@link RequestEntity} instance to associate with this
     *                 {@link DashboardEntry}.
     */
    public void setRequestEntry(RequestEntity request){
        RequestEntity localRequest;
        // The -1 values are the defaults that getStatusIcon checks, so requestEntry is never left
        // null by this setter.
        if (request == null){
            localRequest = new RequestEntity();
            localRequest.priority = -1;
            localRequest.timestamp = -1L;
            localRequest.status = -1;
            localRequest.endpoint = -1;
            localRequest.packageId = -1L;
            localRequest.requestId = -1L;
        } else  {
            localRequest = request;
        }
        this.requestEntry = localRequest;
    }

    /**
     * Sets the {@link DashboardSummary} field to the specified {@code summary}, if valid.
     * If {@code summary} is NULL, a new {@link DashboardSummary} instance is created and
     * initialized with default values.
     *
     * @param summary The {@link DashboardSummary} instance to associate with this
     *                 {@link DashboardEntry}.
     */
    public void setSummary(DashboardSummary summary){
        DashboardSummary localSummary;
        // A packageId of -1 makes getStatusIcon fall back to the request status, and verdict
        // -1 matches no verdict case.
        if (summary == null){
            localSummary = new DashboardSummary();
            localSummary.resultId = -1L;
            localSummary.packageId = -1L;
            localSummary.rating = -1;
            localSummary.score = -1;
            localSummary.vtreport = "";
            localSummary.timestamp = -1L;
        } else  {
            localSummary = summary;
        }
        this.summary = localSummary;
    }

    /** PARCELABLE SUPPORT: */

    /** Returns 0 - hardcoded to indicate no file descriptor types */
    @Override
    public int describeContents() { return 0; }

    /**
     * The write order must match the Parcel constructor field for field. packageEntry, summary and
     * requestEntry must all be non-null here. Neither versionCode nor appInfo is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        /* Write PackageEntity fields */
        dest.writeLong(this.packageEntry.packageId);
        dest.writeString(this.packageEntry.label);
        dest.writeString(this.packageEntry.name);
        dest.writeString(this.packageEntry.hash);
        dest.writeInt(this.packageEntry.status);
        /* Write DashboardSummary fields */
        dest.writeLong(this.summary.resultId);
        dest.writeLong(this.summary.packageId);
        dest.writeLong(this.summary.timestamp);
        dest.writeInt(this.summary.score);
        dest.writeInt(this.summary.rating);
        dest.writeString(this.summary.vtreport);
        /* Write RequestEntity fields */
        dest.writeLong(this.requestEntry.requestId);
        dest.writeLong(this.requestEntry.packageId);
        dest.writeInt(this.requestEntry.endpoint);
        dest.writeInt(this.requestEntry.status);
        dest.writeLong(this.requestEntry.timestamp);
        dest.writeInt(this.requestEntry.priority);
    }

    /** Defines static Creator field needed for Parcelable instances */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new DashboardEntry(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new DashboardEntry[size];
        }
    };

    /**
     * Creates a new {@link DashboardEntry} instance using unmarshalled elements from the passed
     * parcel.
     * REPRESENTATION:
     *  1. PACKAGE_ENTRY
     *  2. SUMMARY_ENTRY
     *  3. REQUEST_ENTRY
     * NOTE: The 'appInfo' is not included in the marshalled fields.
     *
     * @param in Marshalled {@link Parcel} instance from which all fields shall be unmarshalled.
     */
    public DashboardEntry(Parcel in){
        /* Retrieve PackageEntity fields */
        this.packageEntry = new PackageEntity();
        // Reads follow writeToParcel's order exactly. Afterwards appInfo is null and versionCode
        // is not restored; setPackageEntry can fill appInfo again.
        this.packageEntry.packageId = in.readLong();
        this.packageEntry.label = in.readString();
        this.packageEntry.name = in.readString();
        this.packageEntry.hash = in.readString();
        this.packageEntry.status = in.readInt();
        /* Retrieve DashboardSummary fields */
        this.summary = new DashboardSummary();
        this.summary.resultId = in.readLong();
        this.summary.packageId = in.readLong();
        this.summary.timestamp = in.readLong();
        this.summary.score = in.readInt();
        this.summary.rating = in.readInt();
        this.summary.vtreport = in.readString();
        /* Retrieve RequestEntity fields */
        this.requestEntry = new RequestEntity();
        this.requestEntry.requestId = in.readLong();
        this.requestEntry.packageId = in.readLong();
        this.requestEntry.endpoint = in.readInt();
        this.requestEntry.status = in.readInt();
        this.requestEntry.timestamp = in.readLong();
        this.requestEntry.priority = in.readInt();
    }

    /** END PARCELABLE SUPPORT */
    public DashboardEntry(){}
}
