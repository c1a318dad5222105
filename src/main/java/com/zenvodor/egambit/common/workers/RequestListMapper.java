/*
 * Function used by DelayedNetworkRequestWorker's flatMap. It wraps the loaded request list in a
 * Single created from ProcessPendingRequests and passes that object this mapper together with the
 * list. The constructor stores the routine and does not keep the worker argument.
 */
package com.zenvodor.egambit.common.workers;

import app.scan.ScanRoutine;
import app.work.handlers.ProcessPendingRequests;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.List;

public class RequestListMapper implements Function {

    public final ScanRoutine routine;

    public RequestListMapper(DelayedNetworkRequestWorker delayedNetworkRequestWorker, ScanRoutine routine) {
        this.routine = routine;
    }

    @Override
    public Object apply(Object requestList) {
        List list = (List) requestList;
        return Single.create(new ProcessPendingRequests(this, list));
    }
}
