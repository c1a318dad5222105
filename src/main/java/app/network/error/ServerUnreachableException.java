/*
 * Checked exception holding a host string, fixed once at construction.
 */
package app.network.error;

public class ServerUnreachableException extends Exception {

    public final String host;

    public ServerUnreachableException(String host) {
        this.host = host;
    }
}
