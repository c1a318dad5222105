// Obfuscated name of androidx.room.EmptyResultSetException.
package c.s;

public class b_2 extends androidx.room.EmptyResultSetException {
    public b_2(String message) {
        super(message);
    }
}
