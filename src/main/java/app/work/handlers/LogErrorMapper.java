package app.work.handlers;

import app.network.errors.FatalBackendException;
import app.network.errors.FatalRequestException;

import app.database.query.RequestWithPackage;

/**
 * Lets fatal errors through and completes on any other error.
 */
public class LogErrorMapper implements e.a.x.c_2<Throwable, e.a.b_2> {

    public final RequestWithPackage request;


    public LogErrorMapper(e.a.x.c_2 parent, RequestWithPackage request) {
        this.request = request;
    }


    /**
     * Only FatalRequestException and FatalBackendException are passed on as errors. Any other
     * throwable is swallowed and turned into completion.
     */
    @Override
    public e.a.b_2 a(final Throwable throwable)
    {
        new StringBuilder("apply: ERROR ").append(request.request.requestId).toString();
        if ((throwable instanceof FatalRequestException)
                || (throwable instanceof FatalBackendException)) {
            return e.a.b_2.f(throwable);
        }
        return e.a.y.e.a.c_2.a;
    }
}
