package app.core.base.home.notification;

import app.scan.NotificationHelper;

/**
 * The app's notification service.
 */
public class HomeNotificationHelper extends NotificationHelper {
}
