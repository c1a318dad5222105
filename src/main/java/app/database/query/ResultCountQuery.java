/*
 * Runs the bound count statement on the DAO's db when called and returns the first column of the
 * first row, releasing the statement only in finalize.
 */
package app.database.query;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

/**
 * Runs a COUNT query over results and returns its single value.
 */
public class ResultCountQuery implements Callable<Integer> {
  public final RoomSQLiteQuery __statement;

  public final ResultDaoImpl database;

  public ResultCountQuery(ResultDaoImpl database, RoomSQLiteQuery statement) {
    this.database = database;
    this.__statement = statement;
  }

  @Override
  public void finalize() {
    __statement.release();
  }

  @Override
  public Integer call() {
    final Cursor cursor = DBUtil.query(database.db, __statement, false);
    try {
      // An empty cursor yields 0 instead of throwing.
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    } finally {
      cursor.close();
    }
  }
}
