package app.core;

import android.util.Log;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.SocketException;

/**
 * Global handler for errors that could not be delivered to a subscriber:
 * network and interrupt errors are ignored, likely programming errors are
 * passed to the thread's uncaught exception handler, everything else is logged.
 */
public final class UndeliverableErrorHandler implements Consumer<Throwable> {
    public static final UndeliverableErrorHandler INSTANCE = new UndeliverableErrorHandler();

    @Override
    public final void accept(Throwable throwable) {
        // An UndeliverableException is unwrapped here, so the checks below test its cause rather than the wrapper itself.
        if (throwable instanceof UndeliverableException) {
            throwable = throwable.getCause();
        }
        // IO, socket and interrupt errors are dropped without being logged.
        if (!(throwable instanceof IOException) && !(throwable instanceof SocketException) && !(throwable instanceof InterruptedException)) {
            if ((throwable instanceof NullPointerException) || (throwable instanceof IllegalArgumentException) || (throwable instanceof IllegalStateException)) {
                // These go to the current thread's uncaught exception handler instead of the log.
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
            } else {
                Log.w("UndeliverableException", throwable.toString());
            }
        }
    }
}
