/*
 * The static initializer runs on first use of the class: it reads the current type, then registers
 * a callback that refreshes it whenever a network appears or goes. BaseApplication.appContext must
 * be set by then.
 */
package app.core.scan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import app.core.BaseApplication;

/**
 * The type of the active network (ConnectivityManager.TYPE_*, -1 when there is none), kept
 * current from the network callbacks.
 */
public class NetworkMonitor {
    /**
     * Volatile so readers on any thread see the latest value the callback wrote.
     */
    public static volatile int networkType;

    static {
        final ConnectivityManager manager = (ConnectivityManager) BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkType = activeType(manager);
        manager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The active network is read again instead of using the callback's network, since
                // that network need not be the active one.
                networkType = activeType(manager);
            }

            @Override
            public void onLost(Network network) {
                networkType = activeType(manager);
            }
        });
    }

    static int activeType(ConnectivityManager manager) {
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
