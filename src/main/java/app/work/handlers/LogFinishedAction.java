/*
 * Runs as the completion callback for one request and builds a message holding that request's id;
 * only the request is kept, not the parent function.
 */
package app.work.handlers;

import app.database.query.RequestWithPackage;

import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

/**
 * Action run once a request has been processed.
 */
public class LogFinishedAction implements Action {

    public final RequestWithPackage request;


    public LogFinishedAction(Function parent, RequestWithPackage request) {
        this.request = request;
    }


    @Override
    public void run() {
        new StringBuilder("apply: FINISHED ").append(request.request.requestId).toString();
    }

}
