/*
 * Checked exception without data; only its type carries meaning for handlers.
 */
package app.network.error;

public class ConnectionTimeoutException extends Exception {
}
