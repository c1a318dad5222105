/*
 * Checked exception with no fields; its class is its only information.
 */
package app.network.error;

public class UnauthorizedException extends Exception {
}
