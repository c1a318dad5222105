/*
 * Bootstraps state shared across the process: onCreate installs the RxJava error handler, stores
 * this instance in two static context fields, creates notification channels, then fills repository
 * and notifications from the two abstract factories a subclass supplies. These static fields stay
 * null until onCreate has run.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import app.scan.NotificationHelper;
import app.scan.ScanRoutine;

import io.reactivex.plugins.RxJavaPlugins;

public abstract class BaseApplication extends Application {
    public static Context appContext = null;
    public static boolean initialized = false;
    public static NotificationHelper notifications = null;

    public static ScanRoutine repository;

    public static Context getAppContext() {
        return appContext;
    }

    public abstract ScanRoutine createRepository();

    public abstract NotificationHelper createNotificationHelper();

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first so that undeliverable errors from streams started during the later setup
        // steps already reach this handler.
        RxJavaPlugins.setErrorHandler(UndeliverableErrorHandler.INSTANCE);
        // Set before createRepository and createNotificationHelper run, so it is already non-null while they
        // execute.
        appContext = this;
        app.common.base.core.App.context = this;
        NotificationHelper.createChannels(this);
        repository = this.createRepository();
        notifications = this.createNotificationHelper();
    }
}
