/*
 * Checked exception holding one long, fixed at construction and read through a public final field.
 */
package app.network.error;

/**
 * The backend asked to wait retryAfterSeconds before the next request.
 */
public class RateLimitException extends Exception {

    public final long retryAfterSeconds;

    public RateLimitException(long retryAfterSeconds) {
        this.retryAfterSeconds = retryAfterSeconds;
    }
}
