/*
 * Maps one pending request to the Completable that sends its id and package name through the
 * application repository; the constructor argument is ignored.
 */
package app.work.handlers;

import android.content.pm.PackageManager;

import com.zenvodor.egambit.common.workers.PendingBackendNetworkRequestWorker;

import app.core.BaseApplication;

import app.database.query.RequestWithPackage;

import app.dashboard.PackageInput;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

/**
 * Sends a pending request with its package to the backend.
 */
public class RequestMapper implements Function<RequestWithPackage, Completable> {


    public RequestMapper(Object parent) {
    }


    @Override
    public Completable apply(final RequestWithPackage request) throws PackageManager.NameNotFoundException {
        // The send is returned, not subscribed, so it runs only when the caller subscribes.
        return BaseApplication.repository.sendRequest(request.request.requestId, new PackageInput(request.packageEntry.name));
    }
}
