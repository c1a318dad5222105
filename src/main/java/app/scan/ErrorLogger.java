/*
 * Logs a Throwable's message under a fixed tag and returns null as the replacement value.
 */
package app.scan;

import android.util.Log;

import io.reactivex.functions.Function;

public class ErrorLogger implements Function<Throwable, Object>
{
    public ErrorLogger(NotificationHelper.ErrorTracker tracker)
    {
    }

    @Override
    public Object apply(Throwable throwable)
    {
        Log.e("MalwareDetected", "getPackageForDashboard: " + throwable.getMessage());
        return null;
    }
}
