/*
 * Wraps one prepared Room query as a Callable. call() runs it on the DAO's database and turns each
 * row into a StatusCount, and finalize() returns the statement to Room's pool.
 */
package app.common.base.core.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs a "count, status" query over requests and maps each row into one StatusCount.
 */
public class RequestStatusCountCallable implements Callable<List<StatusCount>> {
  public final RoomSQLiteQuery __statement;

  public final RequestDaoImpl database;

  public RequestStatusCountCallable(RequestDaoImpl database, RoomSQLiteQuery statement) {
    this.database = database;
    this.__statement = statement;
  }

  /**
   * The statement goes back to the pool only when this callable is garbage-collected, so call()
   * can rerun the query until then.
   */
  @Override
  public void finalize() {
    __statement.release();
  }

  @Override
  public List<StatusCount> call() {
    final Cursor cursor = DBUtil.query(database.__db, __statement, false);
    try {
      // Indexes are looked up by name once, before the loop; a query lacking a "count" or "status"
      // column throws IllegalArgumentException here, and no rows give an empty list.
      final int countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
      final int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
      final List<StatusCount> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        final StatusCount item = new StatusCount();
        item.count = cursor.getInt(countIndex);
        item.status = cursor.getInt(statusIndex);
        result.add(item);
      }
      return result;
    } finally {
      cursor.close();
    }
  }
}
