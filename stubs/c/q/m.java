// Obfuscated name of androidx.room.util.CursorUtil: g = getColumnIndexOrThrow.
package c.q;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

public class m {
    public static int g(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }
}
