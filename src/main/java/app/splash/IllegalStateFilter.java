/*
 * Retry predicate that accepts only IllegalStateException, so ResultHandler repeats its progress
 * setup just for that error type.
 */
package app.splash;

import io.reactivex.functions.Predicate;

public class IllegalStateFilter implements Predicate {
	/**
	 * Matches IllegalStateException errors.
	 */
    @Override
    public boolean test(Object error) {
        return error instanceof IllegalStateException;
    }

    public IllegalStateFilter(ResultHandler resultHandler) {
    }
}
