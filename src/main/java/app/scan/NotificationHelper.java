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

import app.core.BaseApplication;
import app.core.base.home.notification.HomeNotificationHelper;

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
     * Only a HomeNotificationHelper may extend this class: the cast throws ClassCastException for
     * any other subclass. BaseApplication.appContext must already be set, because the app name is
     * read from it here.
     */
    public NotificationHelper()
    {
        NotificationHelper helper = (HomeNotificationHelper) this;
        helper.groupId = "com.zenvodor.egambit.home.notifications";
        helper.splashActivity = SplashActivity.class;
        helper.mainActivity = MainActivity.class;
        helper.packageActivity = PackageActivity.class;
        helper.dashboardActivity = DashboardActivity.class;

        helper.appName = BaseApplication.appContext.getString(R.string.flavored_app_name);

        progressNotifier = new ProgressNotifier();
        updateNotifier = new UpdateNotifier();
        scanNotifier = new ScanNotifier();
        errorTracker = new ErrorTracker();
    }

    /**
     * This uses classes that exist only from API 26, so callers must check the SDK level first, as
     * createChannels does.
     */
    @TargetApi(26)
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
     * These channel ids must stay equal to the ones passed to the builders below
     * ("foregroundService", "importantMessages"). Below Android 8.0 no channel is created.
     * Creating a channel that already exists is allowed, but the importance given here only
     * applies when the channel is first created.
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
     * The drawable must report a positive intrinsic width and height. Drawables without an
     * intrinsic size return -1, and createBitmap rejects that. The bounds are reset so the
     * drawable fills the whole bitmap.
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

    public class ProgressNotifier
    {
        /**
         * This starts at 1 so the first intermediate update is always shown. After that it stays
         * at 0 and the one-second rule applies.
         */
        public volatile int throttleCount = 1;
        public volatile long lastUpdateTime = System.currentTimeMillis();

        public void showProgress(Context context, int current, int max)
        {
            // Intermediate progress is shown at most once per second, after the first update
            if (current != max)
            {
                // Example: updates at 0 ms, 400 ms and 1,300 ms show the first (count 1 to 0),
                // skip the second (400 < 1000) and show the third, which becomes the new reference
                // time. The final update (current == max) bypasses this check and is always shown.
                long now = System.currentTimeMillis();
                long delay = now - lastUpdateTime;

                boolean skipNotification = false;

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

            c.h.b.n manager = new c.h.b.n(context);

            c.h.b.j builder = buildForegroundNotification(context);

            // The finished notification gets zeros where an in-progress one gets max and current.
            if (current == max)
            {
                builder.l = 0;
                builder.m_3 = 0;
                builder.n = false;
            }
            else
            {
                builder.l = max;
                builder.m_3 = current;
                builder.n = false;

                // Only on API 21 and later does an in-progress notification switch to
                // ic_zenvodor_anim. The finished one keeps the ic_zenvodor_notification set in
                // buildForegroundNotification.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                {
                    builder.y.icon = R.drawable.ic_zenvodor_anim;
                }
            }

            // The fixed id 1337 makes each call replace the previous progress notification instead
            // of adding one. It differs from the 1336 used by UpdateNotifier.
            manager.a(1337, builder.a());
        }

        /**
         * Builds the base notification on the "foregroundService" channel, and showProgress adds
         * the progress state on top. Text handling depends on the API level: up to 23, 24 to 25,
         * and 26 and later.
         */
        public final c.h.b.j buildForegroundNotification(Context context)
        {
            Intent onClickIntent = new Intent(context, splashActivity);
            // Request code 1 keeps this PendingIntent apart from the one UpdateNotifier builds
            // with code 2 for the same activity. With FLAG_UPDATE_CURRENT, a shared code would
            // make them a single PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(context, 1, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            c.h.b.j builder = new c.h.b.j(
                    context,
                    "foregroundService");

            builder.y.icon = R.drawable.ic_zenvodor_notification;
            builder.f = pIntent;
            builder.u = -1;
            builder.o = groupId;
            builder.i = false;
            builder.p = true;
            builder.h = -2;
            builder.e(8, true);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            {
                builder.d(appName);
                builder.c(context.getString(R.string.notification_foreground_service_default_content));
            }
            else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                NotificationChannel channel = null;
                if (manager != null)
                {
                    channel = manager.getNotificationChannel("foregroundService");
                }
                // If the user has lowered the channel to IMPORTANCE_MIN, the text goes through a
                // style object and colorRed is set. Otherwise the text is set directly. A missing
                // manager or channel also takes the direct path.
                if (channel != null &&
                        channel.getImportance() == NotificationManager.IMPORTANCE_MIN)
                {
                    builder.t = context.getColor(R.color.colorRed);
                    c.h.b.i_2 style = new c.h.b.i_2();
                    style.b = c.h.b.j.b(context.getString(R.string.notification_foreground_service_default_content));
                    builder.g(style);
                }
                else
                {
                    builder.k = c.h.b.j.b(context.getString(R.string.notification_foreground_service_default_content));
                }
            }
            else
            {
                builder.k = c.h.b.j.b(context.getString(R.string.notification_foreground_service_default_content));
            }

            // Up to API 20 the notification icon resource is also decoded to a bitmap and passed
            // to the builder.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
            {
                builder.f(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_zenvodor_notification));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                builder.r = "service";
            }

            return builder;
        }
    }

    public class UpdateNotifier
    {
        /**
         * Shows the important-update notice under id 1336 on the "importantMessages" channel, so
         * it never replaces the progress notification (1337). Each call replaces the previous
         * update notice.
         */
        public void showImportantUpdate(Context context)
        {
            Intent onClickIntent = new Intent(context, splashActivity);
            PendingIntent pIntent = PendingIntent.getActivity(context, 2, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            c.h.b.j builder = new c.h.b.j(
                    context,
                    "importantMessages");

            builder.y.icon = R.drawable.ic_zenvodor_notification;
            builder.d(context.getString(R.string.notification_important_update_title));
            builder.c(context.getString(R.string.notification_important_update_description));
            builder.f = pIntent;
            builder.u = 1;

            builder.e(16, true);
            builder.e(8, true);

            // Context.getColor exists only from API 23, hence this guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                builder.t = context.getColor(R.color.colorRed);
            }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
            {
                builder.f(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_zenvodor_notification));
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // groupId is applied only from API 24, so API 21 to 23 get neither the bitmap nor
                // the group.
                builder.o = groupId;
            }

            c.h.b.n manager = new c.h.b.n(context);
            manager.a(1336, builder.a());
        }
    }

    public class ScanNotifier
    {
    }

    public class ErrorTracker
    {
    }
}
