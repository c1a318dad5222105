/*
 * Maps the error from one request's send to a Completable: fatal request or backend errors are
 * passed on, and any other error becomes completion.
 */
package app.work.handlers;

import app.network.errors.FatalBackendException;
import app.network.errors.FatalRequestException;

import app.database.query.RequestWithPackage;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

/**
 * Lets fatal errors through and completes on any other error.
 */
public class LogErrorMapper implements Function<Throwable, Completable> {

    public final RequestWithPackage request;


    public LogErrorMapper(Function parent, RequestWithPackage request) {
        this.request = request;
    }


    @Override
    public Completable apply(final Throwable throwable)
    {
        new StringBuilder("apply: ERROR ").append(request.request.requestId).toString();
        if ((throwable instanceof FatalRequestException)
                || (throwable instanceof FatalBackendException)) {
            return Completable.error(throwable);
        }
        // A non-fatal error is swallowed here, so a chain using this mapper goes on to its next
        // request.
        return Completable.complete();
    }
}
