package app.work.handlers;

import app.database.query.RequestWithPackage;

/**
 * Action run once a request has been processed.
 */
public class LogFinishedAction implements e.a.x.a {

    public final RequestWithPackage request;


    /**
     * Keeps only the request; run reads its id.
     */
    public LogFinishedAction(e.a.x.c_2 parent, RequestWithPackage request) {
        this.request = request;
    }


    @Override
    public void run() {
        new StringBuilder("apply: FINISHED ").append(request.request.requestId).toString();
    }

}
