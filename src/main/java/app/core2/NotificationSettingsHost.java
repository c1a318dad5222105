/*
 * The first call to getInstance creates a HomeNotificationHelper. The method is synchronized, so
 * concurrent first calls share one instance, which every later call returns.
 */
package app.core2;

import app.core.base.home.notification.HomeNotificationHelper;
import app.scan.NotificationHelper;

/**
 * Holds the app's one notification service; the repository and the App take it from here.
 */
public class NotificationSettingsHost {
    private static NotificationHelper instance;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new HomeNotificationHelper();
        }
        return instance;
    }
}
