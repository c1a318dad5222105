/*
 * Fakes a validated Wi-Fi network, signs in and enqueues NetworkParamsUpdateWorker under a
 * CONNECTED constraint. It then awaits success and reads the default shared preferences the worker
 * wrote: the metered policy, its lock flag, two notification flags and a size limit.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.workers.NetworkParamsUpdateWorker;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After sign-in the network parameters worker (enqueued as SignInCallback does) stores the backend's parameters and their locks. */
public class NetworkParamsTest extends JobTest {

    @Test
    public void workerStoresNetworkParameters() throws Exception {
        // The device's network is up and validated, which a CONNECTED constraint asks for.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are attached to the active network; without them the CONNECTED
        // constraint can keep the work from running, and the await would not see SUCCEEDED.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), capabilities);
        signIn();
        // Under KEEP, an entry already enqueued under this name is kept, and work(...).get(0)
        // reads that entry's state.
        WorkManager.getInstance(app).enqueueUniqueWork("network_params_update_wkr", ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(NetworkParamsUpdateWorker.class)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build());
        await(() -> work("network_params_update_wkr").get(0).getState() == WorkInfo.State.SUCCEEDED);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("CELL_RULES", settings.getString("metered_policy", null));
        // Each getter's default is the opposite of the expected value, so a missing key fails its
        // assertion instead of passing by default.
        assertFalse(settings.getBoolean("metered_policy_locked", true));
        assertTrue(settings.getBoolean("notify_install", false));
        assertTrue(settings.getBoolean("notify_threats_locked", false));
        // The expected limit is 10 × 1024 × 1024.
        assertEquals(10485760L, settings.getLong("unmetered_small", 0));
    }
}
