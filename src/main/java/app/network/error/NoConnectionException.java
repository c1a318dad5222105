/*
 * Fieldless checked exception, told apart from the others by its class alone.
 */
package app.network.error;

public class NoConnectionException extends Exception {
}
