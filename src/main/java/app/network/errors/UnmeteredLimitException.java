/*
 * Checked exception with no fields; handlers distinguish it only by type.
 */
package app.network.errors;

public class UnmeteredLimitException extends Exception {
}
