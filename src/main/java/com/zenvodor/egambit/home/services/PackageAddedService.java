/*
 * Handles one newly installed package per start by reading the package URI from the intent and
 * looking up a stored row with the same name. A stored row with the same hash ends the work. A
 * different hash deletes that row, calls deleteOrphans on the result and request DAOs, then raises
 * an error so the insert path runs, the same path a missing row takes. The insert path stores the
 * package, adjusts its status from the whitelist, and then either saves that status or scans the
 * package.
 */
package com.zenvodor.egambit.home.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.room.EmptyResultSetException;

import com.zenvodor.egambit.home.R;

import app.database.query.AppDatabase2;
import app.database.query.PackageDao;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;
import app.database.query.ResultDao;
import app.dashboard.PackageInput;
import app.security.mobile.common.settings.AdvancedSettings;
import app.scan.ScanSettings;
import app.core2.AgentManager;
import app.packages.receivers.BackgroundWorkerScheduler;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageAddedService extends Service {

    public static final int defaultFlags = 0;

    public PackageAddedService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            // The intent must carry a Uri under "packageAdded"; its scheme-specific part is the
            // package name, so package:com.example.app gives com.example.app.
            Uri uri = intent.getParcelableExtra("packageAdded");
            PackageInput pkgInput = new PackageInput(uri.getSchemeSpecificPart());
            PackageDao packageDao = AgentManager.getDatabase().getPackageDao();
            PackageEntity newPackage = pkgInput.buildEntity();
            // Assumes the DAO from the database is a PackageDaoImpl, since findByName, insert,
            // update and delete are all called on that class.
            PackageDaoImpl daoImpl = (PackageDaoImpl) packageDao;
            Single<PackageEntity> packageQuery = daoImpl.findByName(newPackage.name);
            // Uses one shared single-thread scheduler, so database work from several starts runs
            // one at a time in arrival order.
            Scheduler scheduler = Schedulers.single();
            packageQuery.subscribeOn(scheduler)
                    .flatMapCompletable(new Function<PackageEntity, Completable>() {

                        @Override
                        public Completable apply(PackageEntity entityFound) {
                            Completable completable;

                            // Found in the DB and it has the same checksum?
                            if(entityFound.hash.equals(newPackage.hash)) {
                                // Do nothing
                                return Completable.complete();
                            }
                            // Found in the DB but with a different checksum
                            else {

                                // The stale row is deleted before the deleteOrphans calls on the
                                // result and request DAOs, so those run after this package row is
                                // gone.
                                daoImpl.delete(entityFound);

                                // Remove all previous results
                                ((ResultDao) AgentManager.getDatabase().getResultDao()).deleteOrphans();
                                ((AppDatabase2) AgentManager.getDatabase().getRequestDao()).deleteOrphans();

                                // This error is a signal, not a failure: onErrorResumeNext below
                                // catches it and inserts the package again with its new hash.
                                completable = Completable.error(new EmptyResultSetException(""));

                            }
                            return completable;
                        }
                    })
                    .subscribeOn(scheduler)
                    .onErrorResumeNext(new Function<Throwable, Completable>() {

                        // Reached when findByName finds no row, which Room reports as an
                        // EmptyResultSetException, or after the deliberate error above; any other
                        // error earlier in the chain also lands here.
                        @Override
                        public Completable apply(Throwable throwable) {

                            // Save the information in the DB
                            long index = daoImpl.insert(newPackage);
                            PackageEntity entity = pkgInput.entity;
                            if (entity != null) {
                                // The row id from insert is copied onto pkgInput.entity, when
                                // present, before buildEntity is called again below.
                                entity.packageId = index;
                            }

                            // Build AndroidPackage and scan it
                            PackageEntity androidPackage = pkgInput.buildEntity();

                            // Check whitelist and set initial status
                            Set<String> whitelist = AdvancedSettings.preferences.getStringSet(
                                    PackageAddedService.this.getString(R.string.settings_advanced_whitelist_set_key),
                                    new HashSet<>());
                            int status = androidPackage.status;
                            boolean inWhitelist = false;
                            for(String entry : whitelist) {

                                // An entry ending in ".*" works as a prefix, so "com.example.*"
                                // becomes "com.example" and matches "com.example.app"; any other
                                // entry must equal the name, ignoring case.
                                if(entry.endsWith(".*")) {
                                    if(androidPackage.name.startsWith(entry.replace(".*", ""))) {
                                        inWhitelist = true;
                                        break;
                                    }
                                }
                                else {
                                    if(androidPackage.name.equalsIgnoreCase(entry)) {
                                        inWhitelist = true;
                                        break;
                                    }
                                }
                            }

                            // A status switched by the whitelist is only stored, without a scan
                            boolean statusChanged = false;
                            if(inWhitelist) {
                                // Whitelisted packages move from 0 to 2 and from 1 to 3, while
                                // packages off the list move back from 2 to 0 and from 3 to 1; any
                                // other status stays as it is.
                                if(status == 0)
                                {
                                    androidPackage.status = 2;
                                    statusChanged = true;
                                }
                                else if(status == 1)
                                {
                                    androidPackage.status = 3;
                                    statusChanged = true;
                                }
                            }
                            else {
                                if(status == 2)
                                {
                                    androidPackage.status = 0;
                                    statusChanged = true;
                                }
                                else if(status == 3)
                                {
                                    androidPackage.status = 1;
                                    statusChanged = true;
                                }
                            }

                            if(statusChanged) {
                                // The row is updated with the new status, and the chain completes
                                // with no scan or notification.
                                daoImpl.update(androidPackage);
                                return Completable.complete();
                            }

                            List<PackageEntity> packages = new ArrayList<>();
                            packages.add(androidPackage);
                            // Decides whether the scan shows a notification for this install; it
                            // stays off unless the notify_install preference is set.
                            boolean showPackageNotif = ScanSettings.preferences.getBoolean("notify_install", false);

                            // Needs ForegroundService to be running, since instance is null
                            // otherwise; after the scan completes, a BackgroundWorkerScheduler
                            // runs as the final action.
                            return ForegroundService.instance.scanPackages(
                                    packages,
                                    showPackageNotif
                            ).andThen(Completable.fromAction(new BackgroundWorkerScheduler(this)));
                        }
                    })
                    .subscribeOn(scheduler)
                    .subscribe(new CompletableObserver() {
                        // Both outcomes stop the service for this start only, so it ends once the
                        // newest start's package is done.
                        @Override
                        public void onError(Throwable error) {
                            Log.e("InstallService", error.toString());
                            PackageAddedService.this.stopSelf(startId);
                        }

                        @Override
                        public void onComplete()
                        {
                            PackageAddedService.this.stopSelf(startId);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }
                    });

        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Thrown by the PackageInput constructor or buildEntity before the chain is
            // subscribed, so this start stops here.
            e.printStackTrace();
            stopSelf(startId);
        }
        // If the process is killed, the service is not recreated unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only started commands are handled.
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
