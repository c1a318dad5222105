package com.zenvodor.egambit.common.workers;

import app.scan.ScanRoutine;
import app.work.handlers.ProcessPendingRequests;

import e.a.p;
import e.a.x.c_2;

import java.util.List;

/**
 * Turns the request list loaded by DelayedNetworkRequestWorker into a ProcessPendingRequests step.
 * Only the routine is kept; the worker argument is not stored.
 */
public class RequestListMapper implements c_2 {

    public final ScanRoutine routine;

    public RequestListMapper(DelayedNetworkRequestWorker delayedNetworkRequestWorker, ScanRoutine routine) {
        this.routine = routine;
    }

    @Override
    public Object a(Object o) {
        List list = (List) o;
        return p.c(new ProcessPendingRequests(this, list));
    }
}
