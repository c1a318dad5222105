package com.zenvodor.egambit.home;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.core2.AgentManager;
import backend.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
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
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        install(app.getPackageName(), "own app".getBytes(), false);
    }

    /** Installs a package with a real APK file, as a user app (under /data/app, with a launcher) or built in. */
    protected PackageInfo install(String name, byte[] content, boolean builtIn) throws Exception {
        File apk = new File(app.getCacheDir(), name + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(content);
        }
        boolean own = name.equals(app.getPackageName());
        PackageInfo info = own ? app.getPackageManager().getPackageInfo(name, 0) : new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.setLongVersionCode(1);
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        info.signatures = new Signature[] {new Signature(name.getBytes())};
        if (!own) {
            info.applicationInfo = new ApplicationInfo();
        }
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = (builtIn ? "/system/app/" : "/data/app/") + name + "/base.apk";
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = own ? null : name;
        shadowOf(app.getPackageManager()).installPackage(info);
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
        String sessionId = UUID.randomUUID().toString();
        String reply = AgentManager.getInstance().authenticate(UUID.randomUUID().toString(), sessionId).blockingGet();
        AgentManager.getInstance().saveCredentials(sessionId, new JSONObject(reply).getString("token"));
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The states of the unique work under that name. */
    protected List<WorkInfo> work(String name) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
    }
}
