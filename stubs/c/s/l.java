// Obfuscated name of androidx.room.RxRoom: a = createFlowable, b = createSingle, returned as the Rx facades.
package c.s;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.RxRoom;

public class l {
    public static <T> e.a.e_2<T> a(RoomDatabase database, boolean inTransaction, String[] tableNames, Callable<T> callable) {
        return e.a.e_2.w(RxRoom.createFlowable(database, inTransaction, tableNames, callable));
    }

    public static <T> e.a.p<T> b(Callable<T> callable) {
        return e.a.p.w(RxRoom.createSingle(callable));
    }
}
