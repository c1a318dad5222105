/*
 * Holds a replaceable Function that ignores the error it receives and yields a ScanSettings built
 * with no arguments.
 */
package app.common.base.service.runtime;

import app.scan.ScanSettings;

import io.reactivex.functions.Function;

/**
 * The fallback of the network parameters update: when they can't be had, the stored ones stay.
 */
public class SchedulerProvider {

    public static Function<Throwable, ScanSettings> scheduler = throwable -> new ScanSettings();
}
