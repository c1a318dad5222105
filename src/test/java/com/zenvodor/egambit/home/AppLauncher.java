/*
 * One test method runs every step in order, and printTexts is its recursive helper. The process
 * name must be set before the startup provider is created. The activity must be resumed and the
 * looper idled before the decor view has a size that can be drawn. The backend is stopped in
 * finally even when a step fails.
 */
package com.zenvodor.egambit.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import backend.BackendStandIn;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): Robolectric as the host. Starts the backend stand-in, lets the host create the
 * manifest's Application and startup provider, launches the LAUNCHER activity as Android's launcher
 * would, prints the texts the first screen shows and writes a PNG of it (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = new BackendStandIn().start(BackendStandIn.DEFAULT_PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // WorkManager initialises its work only in the default process, which Android names
            // after the package.
            app.getApplicationInfo().processName = app.getPackageName();
            Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The first activity in this package that matches MAIN and LAUNCHER is taken; if there
            // is none, get(0) throws.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            main.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setup() runs create, start, postCreate, resume and visible, so the window is
            // attached and laid out.
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
            // Idling runs the main-thread tasks the activity posted while starting, so the screen
            // shows their results.
            ShadowLooper.idleMainLooper();
            View screen = activity.getWindow().getDecorView();
            System.out.println("Started " + activity.getClass().getName() + ", its screen shows:");
            printTexts(screen);
            // The bitmap takes the decor view's laid-out size; PNG ignores the quality value of
            // 100.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            backend.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed; a Button is a TextView, so its label prints as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
