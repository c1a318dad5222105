/*
 * Passes the data URI of each received broadcast to PackageAddedService under the extra
 * "packageAdded", or logs an error when the intent carries no URI.
 */
package app.receiver.packages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenvodor.egambit.home.services.PackageAddedService;

import app.core.BaseApplication;

/**
 * Forwards newly added packages to PackageAddedService.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Until the repository reports ready, broadcasts are dropped: no service is started and
        // nothing is logged.
        if (BaseApplication.repository.isReady()) {
            Uri url = intent.getData();
            if (url != null) {
                Intent service = new Intent(context, PackageAddedService.class);
                service.putExtra("packageAdded", url);
                context.startService(service);
            } else {
                Log.e("NewPackage", "PACKAGE_ADDED No data !");
            }
        }
    }
}
