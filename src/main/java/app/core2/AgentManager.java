/*
 * A lazily created singleton on top of ScanRoutine. Its constructor opens the Room database,
 * builds ApiClient with the stored token and installs it as the scanner, and saveCredentials keeps
 * that token current afterwards. Scan and rescan work are deferred Completables that query the
 * database and call scanPackageList only when subscribed. The session id, the token and the
 * message of the day live in the shared preferences under "uuid_v4", "token" and "motd".
 */
package app.core2;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomSQLiteQuery;
import androidx.work.RxWorker;

import app.common.base.service.api.ApiClient;
import app.core.BaseApplication;
import app.dashboard.PackageInput;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;
import app.database.query.PackageQuery;
import app.database.query.RequestEntity;
import app.network.NetworkHelper;
import app.network.error.UnmeteredOnlyException;
import app.network.errors.MeteredLimitException;
import app.scan.ScanRoutine;

import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.data.AppDatabase;
import com.zenvodor.egambit.home.workers.BackgroundWorker;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Action;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The app's repository: the database, the backend client with the signed-in session, and the work
 * the backend's actions ask for.
 */
public class AgentManager extends ScanRoutine {

    private static AgentManager instance;

    public final ApiClient api;

    protected AgentManager() {
        super(BaseApplication.appContext,
                Room.databaseBuilder(BaseApplication.appContext, AppDatabase.class, "app_database").build(),
                NotificationSettingsHost.getInstance());
        api = new ApiClient(BaseApplication.appContext);
        // With no stored token this is null, so requests carry no Authorization header until
        // saveCredentials runs.
        api.setToken(getCredentials().token);
        scanner = api;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and open only one
     * database.
     */
    public static synchronized AgentManager getInstance() {
        if (instance == null) {
            instance = new AgentManager();
        }
        return instance;
    }

    public static AppDatabase getDatabase() {
        // database is the static field from ScanRoutine; the cast relies on it being the
        // AppDatabase built in the constructor.
        return (AppDatabase) database;
    }

    public ApiClient getApi() {
        return api;
    }

    public Executor getExecutor() {
        return getDatabase().getQueryExecutor();
    }

    public Single<String> authenticate(String idToken, String sessionId) {
        return api.authenticate(idToken, sessionId);
    }

    public Credentials getCredentials() {
        return new Credentials(preferences.getString("uuid_v4", null), preferences.getString("token", null));
    }

    public void saveCredentials(String sessionId, String token) {
        // apply writes the preferences asynchronously, but the token reaches ApiClient at once, so
        // the very next request already carries it.
        preferences.edit().putString("uuid_v4", sessionId).putString("token", token).apply();
        api.setToken(token);
    }

    /**
     * Checks the upload against the network policy; one that only an unmetered network may carry
     * waits for such a network.
     */
    public Completable uploadPackage(PackageInput input) {
        // Only MeteredLimitException is replaced; every other error passes through as it was.
        return checkNetworkLimit(input).onErrorResumeNext(e -> Completable.error(e instanceof MeteredLimitException ? new UnmeteredOnlyException() : e));
    }

    @Override
    public boolean isReady() {
        // Readiness needs both the session id and the token stored; a token alone is not enough.
        return database != null && getCredentials().isValid();
    }

    @Override
    public boolean isEnabled() {
        return isScannerAvailable();
    }

    @Override
    public boolean shouldUpdateMotd() {
        return isReady();
    }

    @Override
    public Completable updateMotd(Context context) {
        return api.getMotd().doOnSuccess(motd -> preferences.edit().putString("motd", motd).apply()).ignoreElement();
    }

    @Override
    public Completable processAction(RequestEntity request, PackageInput input) {
        return rescan(request, input);
    }

    /**
     * Queries the package again; its new result and request replace the old ones.
     */
    @Override
    public Completable rescan(RequestEntity request, PackageInput input) {
        // defer builds the entity at subscription time, and copying packageId makes the new entity
        // map onto the existing package row. The old request is deleted only after the scan
        // completes, so a failed scan leaves it in place. For a removed package, buildEntity's
        // IllegalStateException becomes the Completable's error.
        return Completable.defer(() -> {
            PackageEntity entity = input.buildEntity();
            entity.packageId = request.packageId;
            return scanPackageList(Collections.singletonList(entity), null)
                    .andThen(Completable.fromAction(() -> getDaoProvider().deleteRequest(request)));
        });
    }

    /**
     * Scans the packages the scan button would, and stores when for checkDelayElapsed.
     */
    @Override
    public Completable createScanWork(Context context) {
        return Completable.defer(() -> {
            // The timestamp is written before the query, so it is recorded even when nothing
            // qualifies or the scan fails.
            preferences.edit().putLong(context.getString(R.string.last_delayed_key), System.currentTimeMillis()).apply();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT packages.* FROM packages LEFT JOIN requests ON requests.packageId = packages.packageId LEFT JOIN results ON results.packageId = packages.packageId WHERE results.resultId is null AND ( requests.requestId is null OR requests.status = 9 OR (requests.timestamp <= ?  AND  requests.status is not 6 AND requests.status is not 7))AND packages.status <= ?", 2);
            // The first binding is now minus 30 minutes. A request stamped 45 minutes ago, with a
            // status other than 6 or 7, qualifies; one stamped 10 minutes ago qualifies only with
            // status 9.
            query.bindLong(1, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30L));
            // The second binding caps packages.status at 1 when system apps are analysed, and at 0
            // otherwise.
            query.bindLong(2, NetworkHelper.isAnalyseSystemApps() ? 1 : 0);
            // The query runs synchronously on the subscribing thread; an empty list completes at
            // once without scanning.
            List<PackageEntity> packages = new PackageQuery((PackageDaoImpl) packageDao(), query).call();
            return packages.isEmpty() ? Completable.complete() : scanPackageList(packages, null);
        });
    }

    @Override
    public Completable scanPackages(List<PackageEntity> filtered_results, Action callback) {
        return scanPackageList(filtered_results, callback);
    }

    @Override
    public Class<? extends RxWorker> getWorkerClass() {
        return BackgroundWorker.class;
    }

    @Override
    public String getWorkName() {
        return "background_wkr";
    }

    /**
     * 100 MiB.
     */
    @Override
    public long getSizeLimit() {
        return 100 * 1024 * 1024L;
    }

    public static class Credentials {
        public final String uuidV4;
        public final String token;

        public Credentials(String uuidV4, String token) {
            this.uuidV4 = uuidV4;
            this.token = token;
        }

        public boolean isValid() {
            return uuidV4 != null && token != null;
        }
    }
}
