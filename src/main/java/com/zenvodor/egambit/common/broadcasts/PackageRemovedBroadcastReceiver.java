/*
 * Handles a package-removal broadcast by finding the removed package's row by name, setting its
 * status to 999 and inserting a request for it with endpoint 5 and status 11. It then queues the
 * repository's unique work. Status 999 on the package and status 11 on the request are the values
 * PackageRemovedWorker selects on when it later deletes the package's records. The lookup, update
 * and insert all run on RxJava's single scheduler, and onReceive returns without waiting for them.
 */
package com.zenvodor.egambit.common.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.core.BaseApplication;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;
import app.database.query.RequestEntity;
import app.scan.InsertCallable;
import app.core.scan.NetworkMonitor;
import app.scan.NetworkRequestObserver;
import app.scan.ScanRoutine;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Receives intents upon app package removal, marks the package as removed in the database
 * and queues a request about it.
 */
public class PackageRemovedBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // The broadcast is dropped, not deferred, so a removal that arrives before the repository
        // is ready is never recorded.
        if (!BaseApplication.repository.isReady()) {
            //ScanRoutine is not ready yet
            return;
        }

        final Uri appUri = intent.getData();

        if (appUri != null) {
            // For a package URI such as "package:com.example.app", the scheme-specific part is the
            // bare package name "com.example.app".
            final String pkgName = appUri.getSchemeSpecificPart();
            // subscribeOn and observeOn use the same single-thread scheduler, so the lookup and
            // everything in onSuccess run one after another on that one thread.
            Scheduler scheduler = Schedulers.single();

            ((PackageDaoImpl) ScanRoutine.getDatabase().getPackageDao()).findByName(pkgName)
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(new SingleObserver() {
                        @Override
                        public void onSuccess(Object result) {
                            // The cast assumes findByName emits a PackageEntity. A lookup failure
                            // goes to onError, which only logs, so then no request is inserted and
                            // no work is queued.
                            PackageEntity packageEntity = (PackageEntity) result;
                            // PackageRemovedWorker deletes only packages still carrying 999. A row
                            // whose status changes before that worker runs is left in place.
                            packageEntity.status = 999;
                            ((PackageDaoImpl) ScanRoutine.getDatabase().getPackageDao()).update(packageEntity);

                            long packageId = packageEntity.packageId;
                            int networkType = NetworkMonitor.networkType;

                            //Queues a request about the removed package
                            RequestEntity request = new RequestEntity();
                            request.packageId = packageId;
                            request.endpoint = 5;
                            // Status 11 is the status that PackageRemovedWorker's query selects.
                            request.status = 11;
                            request.timestamp = System.currentTimeMillis();
                            request.priority = 1;
                            // The insert runs on its own subscription without being awaited, so
                            // the work enqueued below may start before the row exists.
                            Single.fromCallable(new InsertCallable(request)).subscribeOn(Schedulers.single()).subscribe(new NetworkRequestObserver());

                            // With ExistingWorkPolicy.KEEP, a pending run under the same unique
                            // name is kept and this request is dropped. For example, three
                            // removals in quick succession queue a single run.
                            WorkManager.getInstance(BaseApplication.appContext)
                                    .enqueueUniqueWork(BaseApplication.repository.getUniqueWorkName(), ExistingWorkPolicy.KEEP,
                                            new OneTimeWorkRequest.Builder(BaseApplication.repository.getWorkerClass()).build());
                        }

                        @Override
                        public void onError(Throwable error) {
                            Log.e("PackageRemoved", error.toString());
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }
                    });
        } else
            Log.e("PackageRemovedBR", "onReceive: Empty data ??");
    }
}
