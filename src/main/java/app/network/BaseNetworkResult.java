/*
 * Abstract base with no members of its own that implements Scanner.
 */
package app.network;

public abstract class BaseNetworkResult implements Scanner {
}
