/*
 * Fieldless checked exception; handlers recognise it only by its type.
 */
package app.network.error;

public class UnmeteredOnlyException extends Exception {
}
