/*
 * Checked exception carrying no data; its type is the whole message.
 */
package app.network.errors;

public class ScanDelayException extends Exception {
}
