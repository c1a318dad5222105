/*
 * Pairs the fixed unique-work name "motd_update_wkr" with MotdUpdateWorker through two static
 * getters, so callers can enqueue it by name.
 */
package app.scan.service;

import androidx.work.ListenableWorker;

import com.zenvodor.egambit.common.workers.MotdUpdateWorker;

/**
 * The work that follows every scan: the message of the day is fetched again.
 */
public class TimerUpdateWorker {

    public static String getWorkId() {
        return "motd_update_wkr";
    }

    public static Class<? extends ListenableWorker> getWorkerClass() {
        return MotdUpdateWorker.class;
    }
}
