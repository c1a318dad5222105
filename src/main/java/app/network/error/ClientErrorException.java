/*
 * Checked exception with no fields; callers tell it apart by type alone.
 */
package app.network.error;

public class ClientErrorException extends Exception {
}
