/*
 * Sets up the app's four Android notification channels and posts its notifications: a progress
 * notification for the running service, an important-update notice, a scan-finished notice and one
 * threat warning per package. The constructor fills the shared fields (group key, target
 * activities, app name), and the four inner notifier objects read them each time they build a
 * notification. Each kind uses a fixed notification id, so posting again replaces the earlier one;
 * threat warnings also carry the package name as a tag. On Android 8 and later the channels from
 * createChannels must exist before anything is posted.
 */
package app.scan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.core.BaseApplication;
import app.core.base.home.notification.HomeNotificationHelper;
import app.database.query.PackageEntity;

import com.zenvodor.egambit.common.activities.DashboardActivity;
import com.zenvodor.egambit.common.activities.PackageActivity;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;
import com.zenvodor.egambit.home.activities.SplashActivity;

/**
 * Creates the notification channels and shows the app's notifications
 */

public abstract class NotificationHelper
{
    /**
     * Group key shared by the notifications posted here; the progress notification is marked as
     * the summary of this group.
     */
    public String groupId;
    public Class<? extends Activity> splashActivity;
    public Class<? extends Activity> mainActivity;
    public Class<? extends Activity> packageActivity;
    public Class<? extends Activity> dashboardActivity;

    public String appName;

    public ProgressNotifier progressNotifier;
    public UpdateNotifier updateNotifier;
    public ScanNotifier scanNotifier;
    public ErrorTracker errorTracker;

    /**
     * The cast means only an object that is a HomeNotificationHelper can run this constructor; any
     * other subclass throws ClassCastException.
     */
    public NotificationHelper()
    {
        NotificationHelper helper = (HomeNotificationHelper) this;
        helper.groupId = "com.zenvodor.egambit.home.notifications";
        helper.splashActivity = SplashActivity.class;
        helper.mainActivity = MainActivity.class;
        helper.packageActivity = PackageActivity.class;
        helper.dashboardActivity = DashboardActivity.class;

        // Reading the string needs BaseApplication.appContext to be set before any helper is
        // built.
        helper.appName = BaseApplication.appContext.getString(R.string.flavored_app_name);

        progressNotifier = new ProgressNotifier();
        updateNotifier = new UpdateNotifier();
        scanNotifier = new ScanNotifier();
        errorTracker = new ErrorTracker();
    }

    /**
     * Only runs on Android 8 (API 26) and later, where NotificationChannel exists; createChannels
     * checks the version before calling it. If no NotificationManager is returned, the channel is
     * simply not created. For an id that already exists, the platform updates name and description
     * but keeps the current importance. For that reason buildForegroundNotification reads the live
     * importance instead of assuming the one given here.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String id, String name, String description, int importance)
    {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null)
        {
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Creates the channels the notifiers post on: foregroundService at low importance,
     * scanFinished at default, and resultsNotifier and importantMessages at high. Below Android 8
     * there are no channels and this does nothing.
     */
    public static void createChannels(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createChannel(context, "foregroundService",
                    context.getString(R.string.notification_channel_service_name),
                    context.getString(R.string.notification_channel_service_description),
                    NotificationManager.IMPORTANCE_LOW);
            createChannel(context, "scanFinished",
                    context.getString(R.string.notification_channel_scan_finished_name),
                    context.getString(R.string.notification_channel_scan_finished_description),
                    NotificationManager.IMPORTANCE_DEFAULT);
            createChannel(context, "resultsNotifier",
                    context.getString(R.string.notification_channel_results_name),
                    context.getString(R.string.notification_channel_results_description),
                    NotificationManager.IMPORTANCE_HIGH);
            createChannel(context, "importantMessages",
                    context.getString(R.string.notification_channel_important_name),
                    context.getString(R.string.notification_channel_important_description),
                    NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Renders a drawable at its intrinsic size into an ARGB_8888 bitmap. A drawable without an
     * intrinsic size reports -1, and Bitmap.createBitmap throws IllegalArgumentException for a
     * width or height that isn't positive.
     */
    public Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Posts the foreground progress notification and throttles intermediate updates; the two
     * volatile fields keep the throttle state between calls.
     */
    public class ProgressNotifier
    {
        public volatile int throttleCount = 1;
        public volatile long lastUpdateTime = System.currentTimeMillis();

        /**
         * When current equals max, the bar is removed and the notification always posts; otherwise
         * the throttle may drop the call. Example: calls at 0 ms, 400 ms and 1100 ms with current
         * below max. The call at 0 posts (throttleCount 1 drops to 0), the one at 400 is skipped
         * (400 < 1000), and the one at 1100 posts, because a skipped call leaves lastUpdateTime at
         * 0.
         */
        public void showProgress(Context context, int current, int max)
        {
            // Intermediate progress is shown at most once per second, after the first update
            if (current != max)
            {
                long now = System.currentTimeMillis();
                long delay = now - lastUpdateTime;

                boolean skipNotification = false;

                // throttleCount is the number of free posts left; once it is 0, each further post
                // needs at least 1000 ms since the last posted one.
                if (throttleCount <= 0)
                {
                    if (delay < 1000)
                    {
                        skipNotification = true;
                    }
                    else
                    {
                        lastUpdateTime = now;
                        throttleCount = 0;
                    }
                }
                else
                {
                    lastUpdateTime = now;
                    throttleCount -= 1;
                }

                if (skipNotification)
                {
                    return;
                }
            }

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);

            NotificationCompat.Builder builder = buildForegroundNotification(context);

            if (current == max)
            {
                // setProgress(0, 0, false) removes the progress bar for the finished state.
                builder.setProgress(0, 0, false);
            }
            else
            {
                builder.setProgress(max, current, false);

                // Only on API 21 and later does an in-progress notification switch to
                // ic_zenvodor_anim. The finished one keeps the ic_zenvodor_notification set in
                // buildForegroundNotification.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                {
                    builder.setSmallIcon(R.drawable.ic_zenvodor_anim);
                }
            }

            // The fixed id 1337 makes each call replace the previous progress notification instead
            // of adding a new one.
            manager.notify(1337, builder.build());
        }

        /**
         * Builds, without posting, the base notification on the foregroundService channel. It is
         * hidden on the lock screen, has minimum priority, alerts only once and is the summary of
         * groupId. Where its text goes depends on the Android version.
         */
        public final NotificationCompat.Builder buildForegroundNotification(Context context)
        {
            Intent onClickIntent = new Intent(context, splashActivity);
            // Request code 1 keeps this PendingIntent apart from those of the other notifiers (2,
            // 3 and 4); FLAG_UPDATE_CURRENT reuses a matching one and replaces its extras.
            PendingIntent pIntent = PendingIntent.getActivity(context, 1, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context,
                    "foregroundService");

            builder.setSmallIcon(R.drawable.ic_zenvodor_notification);
            builder.setContentIntent(pIntent);
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
            builder.setGroup(groupId);
            builder.setShowWhen(false);
            builder.setGroupSummary(true);
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            builder.setOnlyAlertOnce(true);

            // Up to Android 6 (API 23), the app name and the default text go in title and body.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            {
                builder.setContentTitle(appName);
                builder.setContentText(context.getString(R.string.notification_foreground_service_default_content));
            }
            else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            {
                // On Android 8 and later, a channel whose current importance is minimum gets red
                // colour and shows the default text as expanded big text; any other importance, or
                // a channel that can't be read, puts the text in the sub-text slot.
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                NotificationChannel channel = null;
                if (manager != null)
                {
                    channel = manager.getNotificationChannel("foregroundService");
                }
                if (channel != null &&
                        channel.getImportance() == NotificationManager.IMPORTANCE_MIN)
                {
                    builder.setColor(context.getColor(R.color.colorRed));
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(context.getString(R.string.notification_foreground_service_default_content));
                    builder.setStyle(style);
                }
                else
                {
                    builder.setSubText(context.getString(R.string.notification_foreground_service_default_content));
                }
            }
            else
            {
                // Android 7 and 7.1 (API 24 and 25) show the default text as sub-text.
                builder.setSubText(context.getString(R.string.notification_foreground_service_default_content));
            }

            // Before Android 5, the notification icon is also decoded and used as the large icon.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
            {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_zenvodor_notification));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            }

            return builder;
        }

        /**
         * Returns the same unposted builder as buildForegroundNotification, so no throttling
         * applies.
         */
        public NotificationCompat.Builder createNotification(Context context)
        {
            return buildForegroundNotification(context);
        }

        /**
         * Same as showProgress, throttle included.
         */
        public void update(Context context, int current, int max)
        {
            showProgress(context, current, max);
        }
    }

    /**
     * Posts the important-update notice under id 1336 on the importantMessages channel; a tap
     * opens the splash activity and dismisses the notice.
     */
    public class UpdateNotifier
    {
        public void showImportantUpdate(Context context)
        {
            Intent onClickIntent = new Intent(context, splashActivity);
            PendingIntent pIntent = PendingIntent.getActivity(context, 2, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context,
                    "importantMessages");

            builder.setSmallIcon(R.drawable.ic_zenvodor_notification);
            builder.setContentTitle(context.getString(R.string.notification_important_update_title));
            builder.setContentText(context.getString(R.string.notification_important_update_description));
            builder.setContentIntent(pIntent);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);

            // Context.getColor exists only from Android 6 (API 23), so older versions keep the
            // default colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                builder.setColor(context.getColor(R.color.colorRed));
            }

            // Before Android 5 the notice gets a large icon, from Android 7 (API 24) it joins
            // groupId, and on API 21 to 23 it does neither.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
            {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_zenvodor_notification));
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                builder.setGroup(groupId);
            }

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.notify(1336, builder.build());
        }
    }

    public class ScanNotifier
    {
        /**
         * Tells on the "scanFinished" channel that a scan has ended; a tap opens the main screen.
         */
        public void sendFinished(Context context)
        {
            Intent onClickIntent = new Intent(context, mainActivity);
            // FLAG_IMMUTABLE stops whoever fires the PendingIntent from filling in the intent;
            // request code 3 keeps it apart from the other notifiers.
            PendingIntent pIntent = PendingIntent.getActivity(context, 3, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context,
                    "scanFinished");

            builder.setSmallIcon(R.drawable.ic_zenvodor_notification);
            builder.setContentTitle(appName);
            builder.setContentText(context.getString(R.string.notification_channel_scan_finished_name));
            builder.setContentIntent(pIntent);
            builder.setGroup(groupId);
            builder.setAutoCancel(true);

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // The fixed id 1338 lets a later scan's notice replace one still shown.
            manager.notify(1338, builder.build());
        }
    }

    public class ErrorTracker
    {
        /**
         * Warns on the "resultsNotifier" channel about a dangerous app, one notification per
         * package; a tap opens the list of dangerous apps.
         */
        public void notifyThreats(PackageEntity entity, Context context)
        {
            Intent onClickIntent = new Intent(context, dashboardActivity);
            // Every warning carries the same extras and request code 4, so all warnings open the
            // dashboard with the same filter rather than a view of one package.
            onClickIntent.putExtra("filter", 1);
            onClickIntent.putExtra("extra", 3);
            PendingIntent pIntent = PendingIntent.getActivity(context, 4, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context,
                    "resultsNotifier");

            builder.setSmallIcon(R.drawable.ic_zenvodor_notification);
            builder.setContentTitle(entity.label);
            builder.setContentText(context.getString(R.string.package_activity_bad));
            builder.setContentIntent(pIntent);
            builder.setGroup(groupId);
            builder.setAutoCancel(true);

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // The tag entity.name plus id 1339 gives each package its own notification; a second
            // warning for the same package replaces the first.
            manager.notify(entity.name, 1339, builder.build());
        }
    }
}
