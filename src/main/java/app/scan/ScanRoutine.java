/*
 * Base scan routine: it sends the hashes of installed packages to the scanner in one query per
 * batch, turns each verdict into stored results and follow-up requests, and moves each stored
 * request through its next action (query, upload, rescan or retry later). The constructor fills
 * static fields with the package manager, preferences, database and notification helper, so every
 * instance and the static getters share the most recently passed ones. Work is returned as RxJava
 * Completables, and several paths end by enqueueing the subclass's unique WorkManager worker, so
 * requests keep cycling. Subclasses supply the worker class, work name, size limit and the
 * processing, rescan and scan-work steps.
 */
package app.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;

import app.core.BaseApplication;
import app.core.settings.PolicyPreferences;
import app.core2.AgentManager;
import app.dashboard.PackageInput;
import app.database.query.AppDatabase2;
import app.database.query.DashboardSummary;
import app.database.query.PackageDao;
import app.database.query.PackageEntity;
import app.database.query.RequestEntity;
import app.database.query.ResultRepository;
import app.database.query.ScanDaoProvider;
import app.database.query.ScanDatabase;
import app.network.NetworkHelper;
import app.network.Scanner;
import app.network.errors.MeteredLimitException;
import app.network.errors.ScanDelayException;
import app.network.errors.SizeLimitException;
import app.network.errors.UnmeteredLimitException;

import com.zenvodor.egambit.home.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScanRoutine {

    /**
     * These fields are static and volatile: each construction overwrites them for all instances,
     * and code without an instance, such as ScanResultWriter through getDatabase, reads the same
     * values.
     */
    public static volatile PackageManager packageManager;
    public static volatile SharedPreferences preferences;
    public static volatile ScanDatabase database;
    /**
     * Read by getScanner, isScannerAvailable and scanPackageList; the constructor does not assign
     * it.
     */
    public static volatile Scanner scanner;
    public static volatile NotificationHelper notifications;
    public static volatile PackageManager packageManagerHolder;

    /**
     * Only the context's package manager and its default shared preferences are kept; the context
     * itself is not stored.
     */
    public ScanRoutine(Context contextArg, ScanDatabase databaseArg, NotificationHelper notificationsArg) {
        packageManager = contextArg.getPackageManager();
        packageManagerHolder = packageManager;
        preferences = PreferenceManager.getDefaultSharedPreferences(contextArg);
        database = databaseArg;
        notifications = notificationsArg;
    }

    public synchronized static ScanDatabase getDatabase() {
        return database;
    }

    /**
     * The shared routine is whatever BaseApplication.repository holds; nothing in this class
     * assigns it.
     */
    public static ScanRoutine getInstance() {
        return BaseApplication.repository;
    }

    /**
     * Returns the request DAO; deleteRecords and sendRequest go through it, and sendRequest casts
     * it to AppDatabase2.
     */
    public ScanDaoProvider getDaoProvider() {
        return database.getRequestDao();
    }

    public PackageDao packageDao() {
        return database.getPackageDao();
    }

    public ResultRepository resultDao() {
        return database.getResultDao();
    }

    public synchronized Scanner getScanner() {
        return scanner;
    }

    /**
     * False when no scanner is set or it reports not ready, so callers can check here before using
     * getScanner, which may return null.
     */
    public synchronized boolean isScannerAvailable() {
        return scanner != null && scanner.isReady();
    }

    /**
     * Builds one hash query for the whole list, keyed by each package's sha256, holding its name,
     * installed versionName and fingerprints. A package that the package manager no longer finds
     * is still sent, without a version. The returned Completable parses the reply on the io
     * scheduler and turns each package's entry into a result, a request, or both. It runs the
     * callback once per package and then writes the batch on the single scheduler. Any exception
     * while building the query becomes an error Completable instead of being thrown.
     */
    public Completable scanPackageList(final List<PackageEntity> packagesToQuery, final Action callback) {

        //Do query of file hashes.
        Map<PackageEntity, PackageInput> packagemap = new HashMap<>();
        JSONObject hashes = new JSONObject();
        try {
            for (PackageEntity entity : packagesToQuery) {

                PackageInput input = new PackageInput(entity);
                packagemap.put(entity, input);              //Map of packages to query
                JSONObject hashentry = new JSONObject();

                hashentry.put("package", input.packageName);
                try {
                    hashentry.put("version", packageManager.getPackageInfo(input.packageName, PackageManager.GET_META_DATA).versionName);
                } catch (PackageManager.NameNotFoundException nnf) {
                    Log.e("Agent", "scanPackageList: Package " + input.packageName + "removed ?");
                }
                hashentry.put("fingerprints", input.getFingerprints());
                hashes.put(input.sha256, hashentry);     //Entries keyed by the package hash

            }
            return scanner.queryHashes(hashes)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMapCompletable(response -> {
                        JSONObject responseJson = new JSONObject(response);
                        // A nonzero code throws inside flatMapCompletable and fails the whole
                        // batch before any result or request is built.
                        if (responseJson.getInt("code") != 0)
                            throw new Exception("Response code error - " + responseJson.getInt("code"));
                        JSONObject hashesresponse = responseJson.getJSONObject("hashs");

                        hashesresponse.toString();

                        List<DashboardSummary> results = new ArrayList<>();
                        List<RequestEntity> requests = new ArrayList<>();

                        for (PackageEntity pe : packagesToQuery) {

                            // The reply is read by each entity's hash field; a missing entry makes
                            // getJSONObject throw JSONException, which fails the whole batch.
                            JSONObject hashentry = hashesresponse.getJSONObject(pe.hash);

                            // The app's own package gets a fixed verdict of score 1, reputation 3
                            // and action 0, so it is saved as a result and never queued for a
                            // follow-up.
                            if (pe.name.equalsIgnoreCase(BaseApplication.getAppContext().getPackageName())) {
                                hashentry = new JSONObject();     //Automatically whitelist self.
                                hashentry.put("score", 1);
                                hashentry.put("reputation", 3);
                                hashentry.put("action", 0);
                            }

                            // score and action are required, and a missing one throws and fails
                            // the batch; -1 marks a reputation the reply did not include.
                            int score = hashentry.getInt("score");
                            int reputation = -1;
                            try {
                                reputation = hashentry.getInt("reputation");
                            } catch (JSONException ignored) {
                                //Reputation is optional
                            }
                            // status goes into the requests built for actions 1, 2 and 4. For
                            // example, score 0 with action 1 stores no result and queues
                            // buildRequest(id, 1, 4, 3).
                            int status = 1;

                            //Save Results as available, otherwise request queue
                            if (score < 1) {
                                // A score below 1 stores no result, so the package stays pending
                                // only through a request, if its action asks for one.
                                status = 3;
                            } else {
                                // Only scores above 2 are compared with the stored history. This
                                // subscription is not part of the returned Completable, so it runs
                                // and may notify even if the batch later fails. The history is read
                                // on this thread, before this batch's results are written.
                                if (score > 2) {
                                    //Compare with the stored result and notify on change
                                    getDatabase().getResultRepository().getPackageHistory(pe.packageId)                                                     //get history of package
                                            .subscribeOn(Schedulers.trampoline())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ScanObserver(this, score, pe));
                                }

                                // Every score of 1 or more is saved, whether or not the history
                                // comparison above reports a change.
                                results.add(NetworkHelper.buildResult(pe.packageId, score, reputation));
                            }

                            // Each action maps to a fixed set of buildRequest arguments; action 0
                            // queues nothing, and an unknown action throws and fails the whole
                            // batch.
                            switch (hashentry.getInt("action")) {
                                case 0:
                                    break;
                                case 1:
                                    requests.add(NetworkHelper.buildRequest(pe.packageId, 1, 4, status));
                                    break;
                                case 2:
                                    requests.add(NetworkHelper.buildRequest(pe.packageId, 4, 1, status));
                                    break;
                                case 3:
                                    // Runs a blocking database read on the io thread. A new
                                    // request is queued only when the package has none or its
                                    // stored request has status 9; otherwise the existing request
                                    // is left in place.
                                    RequestEntity existingRequest = database.getDaoProvider().getRequest(pe.packageId);      //Get existing
                                    if (existingRequest != null && existingRequest.status != 9) {
                                        Log.w("Agent", "apply: Package " + pe.name + "is already being processed: " + existingRequest);
                                    } else {                                          //add problem packages
                                        Log.d("Agent", "apply: Package " + pe.name + " on error or missing: " + existingRequest);
                                        requests.add(NetworkHelper.buildRequest(pe.packageId, 2, 4, 1));
                                    }
                                    break;
                                case 4:                                 //QUERY_ME_LATER
                                    Log.w("Agent", "scanPackageList > apply: A query should never say the next action is to query the server again... doing it anyway");
                                    requests.add(NetworkHelper.buildRequest(pe.packageId, 3, 5, status));
                                    break;
                                default:
                                    throw new RuntimeException("Unknown action : " + hashentry.getInt("action"));
                            }

                            // Each callback is a separate fire-and-forget subscription on the main
                            // thread, so it is not awaited and its errors never reach the returned
                            // Completable.
                            if (callback != null) {                      //Notify caller of each package being processed.
                                Completable.fromAction(callback).
                                        subscribeOn(AndroidSchedulers.mainThread()).
                                        subscribe();
                            }
                        }

                        // The write happens only after every package has been parsed, so a failure
                        // part way through stores nothing from the batch.
                        ScanResultWriter resultsWriter = new ScanResultWriter(this, results, requests);
                        // Schedulers.single is one thread, so writes from different batches run
                        // one after another instead of overlapping.
                        return Completable.fromRunnable(resultsWriter).subscribeOn(Schedulers.single());
                    });

        } catch (Throwable throwable) {
            return Completable.error(throwable);
        }
    }

    /**
     * Turns a numeric action into the Completable that carries it out for one stored request: 0
     * ends the request, 1 defers to processAction, 2 uploads, 3 rescans, 4 schedules a later
     * query, and any other value errors. Only the upload path calls back into this method, with
     * the action taken from the scanner's reply.
     */
    public Completable assignActionToCompletable(final RequestEntity request, final int action, final PackageInput input) {
        Log.d("Agent", "Do " + action + " with Rid " + request.requestId + ": " + request);

        Completable completable;

        switch (action) {
            case 0:
                // Reads the package's stored history and then deletes the request unless its
                // endpoint is 2. If the lookup or the delete fails, the request is reset to
                // endpoint 3 with status 1 so it is queried again. The worker chain is restarted
                // in both cases.
                completable = database.getResultRepository().getPackageHistory(request.packageId)      //get history of package
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.single())
                        .flatMapCompletable(dashboardSummary -> {

                            Log.d("Agent", "assignActionToCompletable > NOTHING > apply: Got result " + dashboardSummary);
                            if (request.endpoint != 2) {
                                Log.d("Agent", "assignActionToCompletable > NOTHING > apply: Deleting request " + request + " from database");
                                database.getDaoProvider().deleteRequest(request);     //remove existing
                            }
                            return Completable.complete();
                        }) .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.single())
                        .onErrorResumeNext(throwable ->
                        {
                            request.status = 1;
                            request.endpoint = 3;
                            database.getDaoProvider().updateRequest(request);
                            return Completable.complete();
                        }).andThen(Completable.fromAction(this::restartWorkerChain));
                break;
            case 1:
                completable = processAction(request, input);
                break;

            case 2:
                // Updates the request through EntityUpdater, uploads through AgentManager, then
                // uploads to the scanner with the request id. It then runs whatever action the
                // reply names, so a reply of 2 repeats the upload. A reply without an action makes
                // getInt throw, which fails the Completable.
                completable = EntityUpdater.updateEntity(request.requestId, 4, 2)
                        .subscribeOn(Schedulers.single())
                        .andThen(AgentManager.getInstance().uploadPackage(input))
                        .andThen(getScanner().upload(input, request.requestId))
                        .subscribeOn(Schedulers.io())
                        .flatMapCompletable(response -> {
                            JSONObject responseJson = new JSONObject(response);
                            return assignActionToCompletable(request, responseJson.getInt("action"), input);
                        });
                break;

            case 3:
                Log.d("Agent", "assignActionToCompletable: DO RESCAN " + request);
                completable = rescan(request, input);
                break;
            case 4:
                //Query again later
                request.endpoint = 3;                    //set to QUERY
                request.status = 5;                        //set to recheck later
                // Unlike the other actions, this one writes the request and enqueues the worker as
                // soon as the method is called, not when the returned Completable is subscribed.
                database.getDaoProvider().updateRequest(request);
                Log.d("Agent", "assignActionToCompletable action=QUERY_ME_LATER: NetworkRequest modified: " + request);
                ///Restart scan worker
                WorkManager.getInstance(BaseApplication.getAppContext()).enqueueUniqueWork(getWorkName(), ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(getWorkerClass()).build());
                completable = Completable.complete();
                break;
            default:
                // The error carries no message; sendRequest wraps such a Throwable in an Exception
                // before recording it.
                completable = Completable.error(new Throwable());
        }
        return completable;
    }

    /**
     * Uses the same unique enqueue as ScanResultWriter, so a worker that is already pending keeps
     * running.
     */
    private void restartWorkerChain() {
        WorkManager.getInstance(BaseApplication.getAppContext()).enqueueUniqueWork(
                getWorkName(),
                ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(getWorkerClass()).build()
        );
    }

    /**
     * Maps the stored request's endpoint to an action: 1 runs action 1, 2 runs action 3 (rescan),
     * and 4 runs action 2 (upload). Endpoint 3 only enqueues the worker, and any other endpoint
     * completes with nothing done.
     */
    public Completable assignAction(final RequestEntity request, final PackageInput input) {
        switch (request.endpoint) {
            case 1:
                return executeScanRoutine(1, input, request);
            case 2:
                return executeScanRoutine(3, input, request);
            case 3:
                // The enqueue happens at call time, not on subscription; the method then returns
                // an empty Completable.
                WorkManager.getInstance(BaseApplication.getAppContext()).enqueueUniqueWork(
                        getWorkName(),
                        ExistingWorkPolicy.KEEP,
                        new OneTimeWorkRequest.Builder(getWorkerClass()).build()
                );
                break;
            case 4:
                return executeScanRoutine(2, input, request);
        }
        return Completable.complete();
    }

    /**
     * Modes 1 to 3 pass straight through as actions, 0 completes, and 4 or any other value fails.
     * Action 4 (query later) is therefore never reached through this method.
     */
    public Completable executeScanRoutine(int mode, final PackageInput input, final RequestEntity request) {
        Log.d("Agent", "executeScanRoutine: executeScanRoutine " + mode + " " + input + " " + request);
        switch (mode) {
            case 0:
                return Completable.complete();           //Nothing
            case 1:
            case 2:
            case 3:
                return assignActionToCompletable(request, mode, input);
            case 4:
                Log.e("Agent", "executeScanRoutine: Should not happen !");
                return Completable.error(new Throwable());
            default:
                return Completable.error(new Throwable());
        }
    }

    public void notifyThreats(PackageEntity entity) {
        // The preference is read through ScanSettings.preferences, with
        // ScanSettings.defaultNotifyThreats when the key is unset.
        if (ScanSettings.preferences.getBoolean("notify_threats", ScanSettings.defaultNotifyThreats)) {
            notifications.errorTracker.notifyThreats(entity, BaseApplication.getAppContext());
        }
    }

    /**
     * Decides at call time whether the package file may be sent: on a metered network the metered
     * policy applies, otherwise the unmetered one. CELL_RULES allows files up to the matching
     * *_small value, ALLOW allows files below getSizeLimit, and DENY always refuses. For example,
     * with metered_small at 5000000, a 6000000-byte file on a metered CELL_RULES network yields
     * MeteredLimitException.
     */
    public Completable checkNetworkLimit(PackageInput input) {

        Completable response = Completable.complete();

        ConnectivityManager connectivityManager = (ConnectivityManager)
                BaseApplication.getAppContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no ConnectivityManager the network type is unknown, so the check fails with a plain
        // Exception.
        if (connectivityManager != null) {
            long metered_small = ScanSettings.preferences.getLong("metered_small", ScanSettings.defaultMeteredSmall);
            long unmetered_small = ScanSettings.preferences.getLong("unmetered_small", ScanSettings.defaultUnmeteredSmall);
            if (connectivityManager.isActiveNetworkMetered()) {
                switch (PolicyPreferences.getPolicy("metered_policy", ScanSettings.defaultMeteredPolicy).policy) {
                    case CELL_RULES:
                        // Strictly greater than: a file exactly metered_small bytes long still
                        // passes.
                        if (input.file.length() > metered_small) {
                            response = Completable.error(new MeteredLimitException());
                        }
                        break;
                    // default shares the ALLOW branch, so an unrecognised policy still enforces
                    // the size limit. That limit uses >=, so a file exactly getSizeLimit bytes
                    // long is refused.
                    default:
                    case ALLOW:
                        if (input.file.length() >= getSizeLimit()) {
                            response = Completable.error(new SizeLimitException());
                        }
                        break;
                    case DENY:
                        response = Completable.error(new MeteredLimitException());
                        break;
                }
            } else {
                switch (PolicyPreferences.getPolicy("unmetered_policy", ScanSettings.defaultUnmeteredPolicy).policy) {
                    case CELL_RULES:
                        if (input.file.length() > unmetered_small) {
                            response = Completable.error(new UnmeteredLimitException());
                        }
                        break;
                    default:
                    case ALLOW:
                        if (input.file.length() >= getSizeLimit()) {
                            response = Completable.error(new SizeLimitException());
                        }
                        break;
                    case DENY:
                        response = Completable.error(new UnmeteredLimitException());
                        break;
                }
            }
        } else
            response = Completable.error(new Exception("ConnectivityManager is null!"));
        return response;
    }

    /**
     * Passes only when more than 60000 ms have passed since the time stored under
     * last_delayed_key, and a missing key defaults to 0, which passes. For example, stored 1000000
     * and now 1060000 gives 1060000 < 1060000, which is false, so ScanDelayException. This method
     * reads the key but never writes it.
     */
    public Completable checkDelayElapsed() {
        long lastTriggerTime = preferences.getLong(BaseApplication.getAppContext().getApplicationContext().getString(R.string.last_delayed_key), 0);
        Completable response;
        long delayBetweenTriggers = 60000;
        if (lastTriggerTime + delayBetweenTriggers < System.currentTimeMillis()) {
            response = Completable.complete();
        } else {
            response = Completable.error(new ScanDelayException());
        }
        return response;
    }

    /**
     * workName, getUniqueWorkName and workRequest only forward to the subclass's getWorkName and
     * getWorkerClass.
     */
    public String workName() {
        return getWorkName();
    }

    public String getUniqueWorkName() {
        return getWorkName();
    }

    public Class<? extends RxWorker> workRequest() {
        return getWorkerClass();
    }

    /**
     * scanBatch, updatePackages and refreshPackages all run the same scanPackageList; none of them
     * calls the abstract scanPackages.
     */
    public Completable scanBatch(List<PackageEntity> packages, Action callback) {
        return scanPackageList(packages, callback);
    }

    public Completable updatePackages(List<PackageEntity> packages, Action callback) {
        return scanPackageList(packages, callback);
    }

    public Completable refreshPackages(List<PackageEntity> packages, Action callback) {
        return scanPackageList(packages, callback);
    }

    /**
     * The automatic scan, at most once a minute (checkDelayElapsed).
     */
    public Completable runInitialScan(Context context) {
        // Both the delay check and the createScanWork call run when this method is called; andThen
        // only delays subscribing to the scan work, which is skipped when the delay has not
        // elapsed.
        return checkDelayElapsed().andThen(createScanWork(context));
    }

    /**
     * Runs the stored request's next action; a failure sets the request's status through
     * NetworkHelper.handleNetworkError and is passed on.
     */
    public Completable sendRequest(final long requestId, final PackageInput input) {
        // The request DAO is cast to AppDatabase2 for findById, and the found request's endpoint
        // then chooses the action through assignAction. Errors that are not Exceptions are wrapped
        // before handleNetworkError records them.
        return ((AppDatabase2) getDaoProvider()).findById(requestId)
                .flatMapCompletable(request -> assignAction(request, input))
                .doOnError(e -> NetworkHelper.handleNetworkError(requestId, e instanceof Exception ? (Exception) e : new Exception(e)));
    }

    /**
     * Ends the removal requests of the given packages before their rows are deleted.
     */
    public Completable deleteRecords(final List<PackageEntity> packages, final Action callback) {
        // The loop runs only on subscription; packages without a request are skipped, and the
        // callback runs once after the loop, not once per package.
        return Completable.fromAction(() -> {
            for (PackageEntity entity : packages) {
                RequestEntity request = getDaoProvider().getRequest(entity.packageId);
                if (request != null) {
                    getDaoProvider().deleteRequest(request);
                }
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    public abstract boolean isReady();

    public abstract boolean shouldUpdateMotd();

    public abstract Completable updateMotd(Context context);

    public abstract boolean isEnabled();

    /**
     * Carries out action 1, reached through assignAction for endpoint 1.
     */
    public abstract Completable processAction(RequestEntity request, PackageInput input);

    /**
     * Subscribed by runInitialScan only after checkDelayElapsed passes.
     */
    public abstract Completable createScanWork(Context context);

    /**
     * Carries out action 3, reached through assignAction for endpoint 2.
     */
    public abstract Completable rescan(RequestEntity request, PackageInput input);

    public abstract Completable scanPackages(List<PackageEntity> packages, Action callback);

    /**
     * Every enqueue in this class uses this worker class and the name from getWorkName; the name
     * must stay the same between calls so that KEEP can find pending work.
     */
    public abstract Class<? extends RxWorker> getWorkerClass();

    public abstract String getWorkName();

    /**
     * Byte count compared with input.file.length() in checkNetworkLimit under ALLOW or an
     * unrecognised policy.
     */
    public abstract long getSizeLimit();
}
