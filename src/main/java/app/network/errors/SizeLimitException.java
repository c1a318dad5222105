/*
 * Fieldless checked exception, told apart from the others by its class alone.
 */
package app.network.errors;

public class SizeLimitException extends Exception {
}
