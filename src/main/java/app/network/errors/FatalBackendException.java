/*
 * Checked exception without data; only its class tells handlers the case.
 */
package app.network.errors;

public class FatalBackendException extends Exception {
}
