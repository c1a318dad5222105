package app.work.handlers;

import androidx.work.ListenableWorker;

import io.reactivex.functions.Function;

/**
 * Replaces any error with a new worker result.
 */
// Shared static instance. Does not need to be synchronized as it is stateless.
public final class RetryOnErrorMapper implements Function<Throwable, ListenableWorker.Result>
{
    /**
     * Holds no fields, so one instance serves every caller.
     */
    public static final RetryOnErrorMapper INSTANCE = new RetryOnErrorMapper();

    /**
     * The throwable is ignored. Every call returns a new result object.
     */
    @Override
    public final ListenableWorker.Result apply(final Throwable t)
    {
        return ListenableWorker.Result.retry();
    }
}
