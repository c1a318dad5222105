/*
 * Supplies the shared base application with this app's scan routine and notification helper,
 * returning the objects given by the getInstance methods of AgentManager and
 * NotificationSettingsHost.
 */
package com.zenvodor.egambit.home;

import app.core.BaseApplication;
import app.scan.NotificationHelper;
import app.scan.ScanRoutine;
import app.core2.AgentManager;
import app.core2.NotificationSettingsHost;

/**
 * Implementation of {@link BaseApplication}.
 */
public class App extends BaseApplication {
    @Override
    public ScanRoutine createRepository() {
        return AgentManager.getInstance();
    }

    @Override
    public NotificationHelper createNotificationHelper() {
        return NotificationSettingsHost.getInstance();
    }
}
