/*
 * Static helpers shared by the scan and network code. Some build database records (package,
 * request and summary) stamped with the current time. handleNetworkError maps each failure type to
 * a request status written in the background and queues a WorkManager retry for rate limits and
 * metered-only failures. The rest are small pieces for HTTP handling and for atomic demand
 * counting in the Reactive Streams style, where Long.MAX_VALUE means unbounded.
 */
package app.network;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.core.BaseApplication;
import app.core2.AppPreferences;
import app.core2.AppSettings;
import app.dashboard.PackageInput;
import app.database.query.AppDatabase2;
import app.database.query.DashboardSummary;
import app.database.query.PackageEntity;
import app.database.query.RequestEntity;
import app.network.error.ClientErrorException;
import app.network.error.ConnectionTimeoutException;
import app.network.error.NoConnectionException;
import app.network.error.RateLimitException;
import app.network.error.ServerUnreachableException;
import app.network.error.UnauthorizedException;
import app.network.error.UnmeteredOnlyException;
import app.scan.EntityUpdater;
import app.scan.ScanRoutine;
import app.scan.ScanSettings;
import app.scan.SetStatusFunction;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zenvodor.egambit.common.workers.ScheduledNetworkRequestWorker;
import com.zenvodor.egambit.common.workers.UnmeteredNetworkRequestWorker;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okhttp3.HttpUrl;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class NetworkHelper {

    /**
     * Each call returns a new Disposable that does nothing when disposed.
     */
    public static Disposable newNoOpDisposable() {
        return Disposables.empty();
    }

    /**
     * Fills a PackageEntity from the installed package through ScanRoutine.packageManager, which
     * must already be set. Throws NameNotFoundException if the package is gone when its
     * PackageInfo is read.
     */
    public static PackageEntity buildPackageEntity(ApplicationInfo appInfo, int status) throws PackageManager.NameNotFoundException {
        PackageEntity info = new PackageEntity();
        PackageInput input = new PackageInput(appInfo.packageName);
        info.name = appInfo.packageName;
        info.label = ScanRoutine.packageManager.getApplicationLabel(appInfo).toString();
        info.hash = input.category;
        info.status = status;
        PackageInfo packageInfo = ScanRoutine.packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_META_DATA);

        // getLongVersionCode exists from API 28 (P) and includes the major version bits; older
        // releases have only the int versionCode, widened to long.
        info.versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
        return info;
    }


    /**
     * The timestamp is taken when the request is built.
     */
    public static RequestEntity buildRequest(long packageId, int endpoint, int status, int priority) {
        RequestEntity record = new RequestEntity();
        record.packageId = packageId;
        record.endpoint = endpoint;
        record.status = status;
        record.priority = priority;
        record.timestamp = System.currentTimeMillis();
        return record;
    }

    /**
     * Like buildRequest, the summary is stamped with the time it is built.
     */
    public static DashboardSummary buildResult(long packageId, int score, int rating) {
        DashboardSummary record = new DashboardSummary();
        record.packageId = packageId;
        record.timestamp = System.currentTimeMillis();
        record.score = score;
        record.rating = rating;
        return record;
    }

    /**
     * Each branch writes a different status code to the request row, subscribing on the
     * single-thread scheduler so the database work leaves the caller's thread. The method returns
     * before those writes finish.
     */
    public static void handleNetworkError(long requestId, Exception exception) {
        // APPEND queues each new retry after any pending work of the same unique name instead of
        // replacing it.
        ExistingWorkPolicy policy = ExistingWorkPolicy.APPEND;

        Log.e("NetworkError", exception.toString());

        if (exception instanceof NoConnectionException) {
            EntityUpdater.updateStatus(requestId, 3).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe();

        } else if (exception instanceof RateLimitException) {
            RateLimitException rateLimitException = (RateLimitException) exception;

            long currentTime = System.currentTimeMillis();

            // The request is held until now plus the server's retry-after value; for example, 30
            // seconds at time T gives T + 30000 ms.
            long retryAnchor = currentTime + TimeUnit.SECONDS.toMillis(rateLimitException.retryAfterSeconds);

            // Casts the DAO provider to AppDatabase2, so a provider of another type fails with
            // ClassCastException.
            Single<RequestEntity> request = ((AppDatabase2) ScanRoutine.getInstance().getDaoProvider()).findRequest(requestId);
            // Looks up the request and applies status 5 with the retry anchor through
            // SetStatusFunction. Any failure becomes the item 0, so no error reaches the bare
            // subscribe.
            Completable.fromSingle(request.subscribeOn(Schedulers.single()).observeOn(Schedulers.single()).flatMap(new SetStatusFunction(5, retryAnchor)).onErrorReturnItem(0)).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe();

            // Retry later once a network connection is available
            WorkManager workManager = WorkManager.getInstance(BaseApplication.appContext);
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(ScheduledNetworkRequestWorker.class);
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints constraints = constraintsBuilder.build();
            requestBuilder.setConstraints(constraints);
            // The retry work waits at least one minute and then runs only while the device has a
            // connection.
            OneTimeWorkRequest workRequest = requestBuilder.setInitialDelay(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS).build();
            workManager.enqueueUniqueWork("scheduled_net_req_wkr", policy, workRequest);
            return;

        } else if (exception instanceof ConnectionTimeoutException) {
            EntityUpdater.updateStatus(requestId, 4).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe();
        } else if (exception instanceof UnmeteredOnlyException) {
            EntityUpdater.updateStatus(requestId, 6).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe();

            // Retry once an unmetered network is available
            WorkManager workManager = WorkManager.getInstance(BaseApplication.appContext);
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(UnmeteredNetworkRequestWorker.class);
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            constraintsBuilder.setRequiredNetworkType(NetworkType.UNMETERED);
            Constraints constraints = constraintsBuilder.build();
            requestBuilder.setConstraints(constraints);
            // With no initial delay, the work can run as soon as the unmetered constraint holds.
            OneTimeWorkRequest workRequest = requestBuilder.setInitialDelay(0L, TimeUnit.MILLISECONDS).build();
            workManager.enqueueUniqueWork("unmetered_net_req_wkr", policy, workRequest);

        } else if (exception instanceof UnauthorizedException) {
            EntityUpdater.updateStatus(requestId, 7).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe();
        } else if (exception instanceof ClientErrorException) {
            EntityUpdater.updateStatus(requestId, 8).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe();
        } else if ((exception instanceof ServerUnreachableException)) {

            // Only the host is logged; the status written is the same 9 used for any unrecognized
            // exception.
            String host = ((ServerUnreachableException) exception).host;

            Log.e("NetworkErrorHandler", "handleNetworkError: " + ("CANNOT reach server " + host));
            Log.e("NerworkErrorHandler", "handleServerUnreachable: " + requestId);

            EntityUpdater.updateStatus(requestId, 9).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe();
        } else {
            EntityUpdater.updateStatus(requestId, 9).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe();
        }
    }


    /**
     * Returns true only when the stored accepted version exactly equals the latest version. The
     * latest version falls back to AppSettings.defaultEulaVersion when none is stored.
     */
    public static boolean isEulaAccepted() {
        SharedPreferences preferences = AppPreferences.preferences;
        String latest = preferences.getString("eula_version", AppSettings.defaultEulaVersion);
        String accepted = preferences.getString("accepted_eula_version", "");
        return latest.equals(accepted);
    }

    public static boolean isAnalyseSystemApps() {
        // Defaults to false when the preference has never been set.
        return ScanSettings.preferences.getBoolean("analyse_system_apps", false);
    }

    public static String buildUrlString(HttpUrl httpUrl) {
        // encodedPath and encodedQuery return their parts still percent-encoded.
        String file = httpUrl.encodedPath();
        String query = httpUrl.encodedQuery();
        // The '?' and the query are added only when the query is non-null. For example, "/a" with
        // "x=1" gives "/a?x=1".
        if (query != null) file = file + '?' + query;
        return file;
    }

    // Clamps to Long.MAX_VALUE on overflow
    public static long addSaturated(long first, long second) {
        long result = first + second;
        // Any negative sum is clamped, so the result is exact only for non-negative operands; for
        // example, Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE and becomes Long.MAX_VALUE.
        if (result < 0) result = Long.MAX_VALUE;
        return result;
    }

    /**
     * Atomically adds amount to value and returns the value from before the add, retrying the
     * compare-and-set whenever another thread changed it in between; for example, 5 plus 3 stores
     * 8 and returns 5.
     */
    public static long addCapped(AtomicLong value, long amount) {
        for (; ; ) {
            long current = value.get();
            // Long.MAX_VALUE marks unbounded demand, so it is left as is and never grows or wraps.
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long update = NetworkHelper.addSaturated(current, amount);
            if (value.compareAndSet(current, update)) {
                return current;
            }
        }
    }

    /**
     * The match is case-sensitive, so only upper-case method names count, and a null method throws
     * NullPointerException.
     */
    public static boolean isWriteMethod(String method) {
        return method.equals("POST") || method.equals("PATCH") || method.equals("PUT") || method.equals("DELETE") || method.equals("MOVE");
    }

    public static boolean hasBody(String method) {
        // Every method other than GET and HEAD counts as having a body, including OPTIONS and any
        // unknown name.
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    /**
     * Atomically lowers requested by amount and returns the new value; an unbounded count of
     * Long.MAX_VALUE is returned unchanged with no write.
     */
    public static long subtractRequested(AtomicLong requested, long amount) {
        long current;
        long next;
        do {
            current = requested.get();
            if (current == Long.MAX_VALUE) return Long.MAX_VALUE;

            next = current - amount;
            // In a do-while, continue jumps to the loop condition, so a non-negative result still
            // goes through the compare-and-set, and the loop repeats only if another thread
            // changed the value.
            if (next >= 0) continue;
            // For example, current 3 and amount 5 give next -2. The error is passed to
            // RxJavaPlugins.onError rather than thrown, and the count is clamped to 0.
            IllegalStateException exception = new IllegalStateException("More produced than requested: " + next);
            RxJavaPlugins.onError(exception);
            next = 0;

        } while (!requested.compareAndSet(current, next));

        return next;
    }

    /**
     * Rounds v up to a power of two: 5 becomes 4 after subtracting 1, which has 29 leading zeros,
     * giving 1 << 3 = 8. An input of 8 stays 8 and 1 gives 1. The result holds for v from 1 to
     * 2^30.
     */
    public static int nextPowerOfTwo(int v) {
        return 1 << (32 - Integer.numberOfLeadingZeros(v - 1));
    }

    /**
     * Rethrows errors that must not be swallowed (VirtualMachineError such as OutOfMemoryError,
     * ThreadDeath and LinkageError) and returns normally for any other throwable, leaving that one
     * to the caller.
     */
    public static void rethrowFatal(Throwable throwable) {
        if (throwable instanceof VirtualMachineError) throw (VirtualMachineError) throwable;
        if (throwable instanceof ThreadDeath) throw (ThreadDeath) throwable;
        if (throwable instanceof LinkageError) throw (LinkageError) throwable;
    }
}
