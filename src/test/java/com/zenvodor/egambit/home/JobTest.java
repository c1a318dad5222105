/*
 * Base class with the shared setup and helpers for the job tests. One BackendStandIn serves all
 * tests of a subclass, while startHost runs before each test to name the process, create the
 * startup provider and install the app's own package. Tests then build their state in order:
 * install puts a package in the package manager, and store, storeScan or queue write it to the
 * database off the main thread through background. run, await and work drive WorkManager and wait
 * for its results, and connect sets the network that constrained work checks.
 */
package com.zenvodor.egambit.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.core2.AgentManager;
import app.dashboard.PackageInput;
import app.database.query.DashboardSummary;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;
import app.database.query.RequestEntity;
import app.network.NetworkHelper;
import backend.BackendStandIn;
import com.zenvodor.egambit.home.services.ForegroundService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the job tests (each test class runs in a JVM of its own): the backend stand-in
 * on 127.0.0.1, WorkManager started by the manifest's startup provider as Android starts it, installed
 * packages with an APK file, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static BackendStandIn backend;
    protected Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn().start(BackendStandIn.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android names the default process after the package; WorkManager runs work only there.
        app.getApplicationInfo().processName = app.getPackageName();
        // The provider's authority is the package name plus ".androidx-startup"; creating it runs
        // the initializers the manifest lists before any test code uses the app.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // The app then finds itself installed, with an APK file and a signature like any other
        // package.
        install(app.getPackageName(), "own app".getBytes(), false);
    }

    /** Installs a package with a real APK file, as a user app (under /data/app, with a launcher) or built in. */
    protected PackageInfo install(String name, byte[] content, boolean builtIn) throws Exception {
        // The file goes into the cache dir as name.apk and holds one AndroidManifest.xml entry
        // filled with content, so different content bytes give different files.
        File apk = new File(app.getCacheDir(), name + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(content);
        }
        boolean own = name.equals(app.getPackageName());
        // The own package keeps its components, so that activities get their manifest themes.
        PackageInfo info = own ? app.getPackageManager().getPackageInfo(name, android.content.pm.PackageManager.GET_ACTIVITIES
                | android.content.pm.PackageManager.GET_SERVICES | android.content.pm.PackageManager.GET_RECEIVERS
                | android.content.pm.PackageManager.GET_PROVIDERS) : new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.setLongVersionCode(1);
        // Both times are set to now, so every package looks newly installed and never updated.
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        // The signature is built from the name's bytes, so each package gets its own, and
        // installing the same name again gives the same one.
        info.signatures = new Signature[] {new Signature(name.getBytes())};
        // Android fills both the legacy signatures and, from API 28, the signing info.
        info.signingInfo = org.robolectric.shadow.api.Shadow.newInstanceOf(android.content.pm.SigningInfo.class);
        ((org.robolectric.shadows.ShadowSigningInfo) org.robolectric.shadow.api.Shadow.extract(info.signingInfo)).setSignatures(info.signatures);
        // Other packages get an empty ApplicationInfo, while the own package keeps the one the
        // package manager returned.
        if (!own) {
            info.applicationInfo = new ApplicationInfo();
        }
        info.applicationInfo.packageName = name;
        // sourceDir only marks a user or built-in package by its prefix, e.g.
        // /data/app/com.example.a/base.apk; publicSourceDir is where the APK written above
        // actually is.
        info.applicationInfo.sourceDir = (builtIn ? "/system/app/" : "/data/app/") + name + "/base.apk";
        info.applicationInfo.publicSourceDir = apk.getPath();
        // A null label leaves the own package's label to its manifest, while other packages show
        // their package name.
        info.applicationInfo.nonLocalizedLabel = own ? null : name;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Only user apps get a launcher activity, named after the package plus ".Main", e.g.
        // com.example.a.Main; built-in packages have none.
        if (!builtIn) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(name);
            android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
            resolve.activityInfo = new android.content.pm.ActivityInfo();
            resolve.activityInfo.packageName = name;
            resolve.activityInfo.name = name + ".Main";
            resolve.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);
        }
        return info;
    }

    /** Signs in through the app's own client, as SignInCallback does after the Google account is had. */
    protected void signIn() throws Exception {
        // Two fresh random UUIDs are sent, and the second one also serves as the session id; the
        // "token" field of the JSON reply is saved with that session id.
        String sessionId = UUID.randomUUID().toString();
        String reply = AgentManager.getInstance().authenticate(UUID.randomUUID().toString(), sessionId).blockingGet();
        AgentManager.getInstance().saveCredentials(sessionId, new JSONObject(reply).getString("token"));
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the deadline, so a condition that is already true
        // returns at once without idling the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Idling runs main-thread work such as observers and posted callbacks, which may be
            // what makes the condition true; the sleep gives background threads time to progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Starts the main screen; its scan service, which nothing runs here, is not bound. */
    protected com.zenvodor.egambit.home.activities.MainActivity startMainScreen() {
        // The activity's bind to ForegroundService is refused, so the activity runs without a
        // service connection.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ForegroundService.class));
        return Robolectric.buildActivity(com.zenvodor.egambit.home.activities.MainActivity.class).setup().get();
    }

    /** The stored packages, one "name status version_code" a row, ordered by name. */
    protected static List<String> packageRows() {
        List<String> rows = new java.util.ArrayList<>();
        // Each row reads like "com.example.a 0 1": the name, the status and the version code,
        // separated by single spaces.
        try (android.database.Cursor c = AgentManager.getDatabase().query("SELECT name, status, version_code FROM packages ORDER BY name", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getLong(2));
            }
        }
        return rows;
    }

    /**
     * Creates the scan service as Android does when MainActivity starts it, so that the activity's
     * bind (without BIND_AUTO_CREATE) connects to it.
     */
    protected ForegroundService startScanService() {
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();
        // Registering the binder makes a later bindService for ForegroundService connect to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ForegroundService.class), service.onBind(null));
        return service;
    }

    /** Stores an installed package in the packages table, as the import does. */
    protected PackageEntity store(String name) throws Exception {
        PackageEntity entity = new PackageInput(name).buildEntity();
        // The insert runs off the main thread, and the row id it returns becomes the entity's
        // packageId, which storeScan and queue rely on.
        entity.packageId = background(() -> ((PackageDaoImpl) AgentManager.getInstance().packageDao()).insert(entity));
        return entity;
    }

    /** Stores what a scan leaves for a stored package: a result of that score (0: none), a request of that status (0: none). */
    protected void storeScan(PackageEntity entity, int score, int requestStatus) throws Exception {
        List<DashboardSummary> results = new java.util.ArrayList<>();
        List<RequestEntity> requests = new java.util.ArrayList<>();
        // With score and requestStatus both 0 the lists stay empty; storeScan(e, 1, 0), for
        // example, writes one result with score 1 and no request.
        if (score > 0) {
            results.add(NetworkHelper.buildResult(entity.packageId, score, 2));
        }
        if (requestStatus > 0) {
            requests.add(NetworkHelper.buildRequest(entity.packageId, 4, requestStatus, 1));
        }
        background(() -> {
            AgentManager.getDatabase().getResultStore().writeResults(AgentManager.getDatabase(), results, requests);
            return null;
        });
    }

    /** The texts of the TextViews under a view, in layout order, one a line. */
    protected static String texts(android.view.View view) {
        // A TextView returns its text without looking any further, and an empty text still adds a
        // line; a view that is neither a TextView nor a group gives an empty string.
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Runs a call off the main thread, where Room allows database access, and returns its value. */
    protected static <T> T background(Callable<T> call) throws Exception {
        // get() blocks until the call finishes and rethrows any failure wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The states of the unique work under that name. */
    protected List<WorkInfo> work(String name) throws Exception {
        // The list is empty when nothing was ever enqueued under that name.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
    }

    /** Makes the active network a validated Wi-Fi (unmetered) or mobile (metered) one, which WorkManager's network constraints need. */
    protected void connect(boolean unmetered) {
        android.net.ConnectivityManager manager = app.getSystemService(android.net.ConnectivityManager.class);
        int type = unmetered ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE;
        // Both the legacy active NetworkInfo and the active network's capabilities are set;
        // INTERNET and VALIDATED mark it as a working connection.
        shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(unmetered ? android.net.NetworkCapabilities.TRANSPORT_WIFI : android.net.NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (unmetered) {
            // Only Wi-Fi gets NOT_METERED, so work that needs an unmetered network stays waiting
            // while the connection is mobile.
            shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Installs and stores a user app with one request (endpoint, status, timestamp); returns its packageId. */
    protected long queue(String name, int endpoint, int status, long timestamp) throws Exception {
        // The package is installed as a user app with its name as APK content, then stored,
        // because its request refers to the packageId the insert assigns.
        install(name, name.getBytes(), false);
        PackageEntity entity = store(name);
        RequestEntity request = NetworkHelper.buildRequest(entity.packageId, endpoint, status, 1);
        // The given timestamp replaces the one buildRequest set, so a test can make a request look
        // old or new.
        request.timestamp = timestamp;
        background(() -> ((app.database.query.AppDatabase2) AgentManager.getInstance().getDaoProvider()).insert(request));
        return entity.packageId;
    }

    /** The stored request of a package, or null. */
    protected static RequestEntity request(long packageId) throws Exception {
        return background(() -> AgentManager.getInstance().getDaoProvider().getRequest(packageId));
    }

    /** Enqueues the worker through WorkManager and waits until it has finished. */
    protected WorkInfo run(Class<? extends androidx.work.ListenableWorker> worker) throws Exception {
        // This is a plain enqueue, not unique work, so it never collides with the app's named
        // work.
        androidx.work.OneTimeWorkRequest request = androidx.work.OneTimeWorkRequest.from(worker);
        WorkManager.getInstance(app).enqueue(request);
        // isFinished holds for SUCCEEDED, FAILED and CANCELLED, so the caller must check the state
        // of the WorkInfo returned.
        await(() -> WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState().isFinished());
        return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
    }
}
