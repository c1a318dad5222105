/*
 * Runs RelaunchAppWorker once and checks that the intent it started opens SplashActivity with
 * ACTION_RUN.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.Intent;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.activities.SplashActivity;
import com.zenvodor.egambit.home.workers.RelaunchAppWorker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The relaunch worker starts the launcher activity again. */
public class RelaunchTest extends JobTest {

    @Test
    public void workerStartsSplash() throws Exception {
        run(RelaunchAppWorker.class);
        // The intent is read from the application's shadow because the worker has no activity to
        // start from.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_RUN, started.getAction());
    }
}
