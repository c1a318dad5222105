/*
 * Maps every row of the counters statement to a TimedCountItem when call runs, reading through the
 * database field of the given PackageDaoImpl and closing the cursor however the loop ends. The
 * caller binds the statement, and it is released only in finalize, so it stays held until the
 * instance is garbage-collected.
 */
package app.database.query;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the counters query (columns count, value, kind) and maps each row into one TimedCountItem.
 * A null value reads as 0.
 */
public class PackageCountQuery implements Callable<List<PackageEntity.TimedCountItem>> {
  public final RoomSQLiteQuery __statement;

  public final PackageDaoImpl database;

  public PackageCountQuery(PackageDaoImpl database, RoomSQLiteQuery statement) {
    this.database = database;
    this.__statement = statement;
  }

  @Override
  public void finalize() {
    __statement.release();
  }

  @Override
  public List<PackageEntity.TimedCountItem> call() {
    final Cursor cursor = DBUtil.query(database.database, __statement, false);
    try {
      // Columns are found by name once before the loop, so the statement must alias its columns as
      // count, value and kind, or this throws before any row is read.
      final int countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
      final int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
      final int kindIndex = CursorUtil.getColumnIndexOrThrow(cursor, "kind");
      // Sized to the row count up front; an empty result returns an empty list, never null.
      final List<PackageEntity.TimedCountItem> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        final PackageEntity.TimedCountItem item = new PackageEntity.TimedCountItem();
        item.count = cursor.getInt(countIndex);
        item.value = cursor.getInt(valueIndex);
        item.kind = cursor.getInt(kindIndex);
        result.add(item);
      }
      return result;
    } finally {
      cursor.close();
    }
  }
}
