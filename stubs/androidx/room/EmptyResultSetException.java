// Stand-in for Room's room-rxjava2 EmptyResultSetException: signals that a query for a single value found no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
