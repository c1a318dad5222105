/*
 * Adapts the shared scan screen to this app: it starts ForegroundService as the scanner, turns the
 * bound binder into its service, and supplies the security check plus the service, global-security
 * and settings classes the base screen uses. The security flag combines the two static checks from
 * GlobalSecurityActivity.
 */
package com.zenvodor.egambit.home.activities;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.scan.service.ScanService;
import app.dashboard.ui.ScanActivity;

import com.zenvodor.egambit.home.services.ForegroundService;

public class MainActivity extends ScanActivity {
    @Override
    public void startScanner(Context context) {
        // Does nothing while ScanService reports running, so repeated calls don't start the
        // service again.
        if(!ScanService.running) {
            Intent serviceIntent = new Intent(context, ForegroundService.class);

            // From API 26 a start from the background must go through startForegroundService;
            // older versions use a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ScanService> T toScanController(IBinder rawService) {
        // Expects the binder to be a ScanService.ScanBinder; any other binder throws
        // ClassCastException.
        return (T) ((ScanService.ScanBinder) rawService).getService();
    }

    @Override
    public boolean isGlobalMode() {
        // Safe when unknown sources are blocked and debugging is off. From API 26 unknown sources are
        // allowed per app and left out, so this equals isAdbDisabled().
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || GlobalSecurityActivity.isUnknownSourcesBlocked()) && GlobalSecurityActivity.isAdbDisabled();
    }

    @Override
    public Class<? extends Service> getScanServiceClass() {
        return ForegroundService.class;
    }

    @Override
    public Class<? extends Activity> getGlobalActivityClass() {
        return GlobalSecurityActivity.class;
    }

    @Override
    public Class<? extends Activity> getSettingsActivityClass() {
        return SettingsActivity.class;
    }
}
