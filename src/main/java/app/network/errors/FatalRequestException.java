/*
 * Fieldless checked exception, recognised by its type and nothing else.
 */
package app.network.errors;

public class FatalRequestException extends Exception {
}
