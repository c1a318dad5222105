/*
 * Checked exception with no fields; callers match on its class alone.
 */
package app.network.errors;

public class MeteredLimitException extends Exception {
}
