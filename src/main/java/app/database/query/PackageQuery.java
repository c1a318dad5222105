/*
 * Runs the bound statement through the DAO's database when called and returns every row as a
 * PackageEntity via PackageDaoImpl.readPackage. The statement is released only in finalize, so it
 * is held until the instance is garbage-collected.
 */
package app.database.query;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs a query over packages.* and maps each row into one PackageEntity.
 */
public class PackageQuery implements Callable<List<PackageEntity>> {
  public final RoomSQLiteQuery __statement;

  public final PackageDaoImpl database;

  public PackageQuery(PackageDaoImpl database, RoomSQLiteQuery statement) {
    this.database = database;
    this.__statement = statement;
  }

  @Override
  public void finalize() {
    __statement.release();
  }

  @Override
  public List<PackageEntity> call() {
    final Cursor cursor = DBUtil.query(database.database, __statement, false);
    try {
      // An empty result gives an empty list; the cursor is closed even if a row fails to map.
      final List<PackageEntity> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(PackageDaoImpl.readPackage(cursor));
      }
      return result;
    } finally {
      cursor.close();
    }
  }
}
