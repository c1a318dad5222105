/*
 * A scanning service that, on its first start, registers a receiver for package install broadcasts
 * and publishes itself through a static field so other code can call it while it runs.
 */
package com.zenvodor.egambit.home.services;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import app.scan.service.ScanService;
import app.receiver.packages.PackageAddedReceiver;

public class ForegroundService extends ScanService
{

    /**
     * Set in onCreate and cleared in onDestroy; PackageAddedService reaches scanPackages through
     * it.
     */
    public static ForegroundService instance;

    public BroadcastReceiver packageReceiver;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            unregisterReceiver(packageReceiver);
            instance = null;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // Registered once per service instance; a repeated start keeps the receiver it has.
        if (packageReceiver != null) {
            return START_STICKY;
        }

        /* -- Set listeners -- */
        // application install
        packageReceiver = new PackageAddedReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so the filter needs this scheme to match
        // them.
        intentFilter.addDataScheme("package");
        this.registerReceiver(packageReceiver, intentFilter);

        return START_STICKY;
    }

}
