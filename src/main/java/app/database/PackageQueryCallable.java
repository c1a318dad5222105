/*
 * Wraps one prepared details query as a Callable. call reads only the first row and fills a
 * DashboardEntry from the package columns plus optional result and request parts. finalize returns
 * the statement to Room's pool.
 */
package app.database;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.dashboard.DashboardEntry;
import app.database.query.AppDatabase2;
import app.database.query.DashboardSummary;
import app.database.query.PackageDaoImpl;
import app.database.query.RequestEntity;
import app.database.query.ResultDao;

import java.util.concurrent.Callable;

/**
 * Runs the details query of one package (packages.*, results_* and requests_*) and builds its
 * DashboardEntry; null (EmptyResultSetException through RxRoom) when the package is gone.
 */
public class PackageQueryCallable implements Callable<DashboardEntry> {
  public final RoomSQLiteQuery __statement;

  public final PackageDaoImpl database;

  public PackageQueryCallable(PackageDaoImpl database, RoomSQLiteQuery statement) {
    this.database = database;
    this.__statement = statement;
  }

  /**
   * Released only when this callable is garbage-collected, so the query can be rerun until then.
   */
  @Override
  public void finalize() {
    __statement.release();
  }

  @Override
  public DashboardEntry call() {
    final Cursor cursor = DBUtil.query(database.database, __statement, false);
    try {
      if (!cursor.moveToFirst()) {
        return null;
      }
      // Either join may miss. A NULL id column means there is no result or no request row, and
      // that part is set to null instead of being read under its prefix.
      final DashboardSummary summary = cursor.isNull(CursorUtil.getColumnIndexOrThrow(cursor, "results_resultId"))
          ? null : ResultDao.readResult(cursor, "results_");
      final RequestEntity request = cursor.isNull(CursorUtil.getColumnIndexOrThrow(cursor, "requests_requestId"))
          ? null : AppDatabase2.readRequest(cursor, "requests_");
      final DashboardEntry entry = new DashboardEntry();
      entry.setPackageEntry(PackageDaoImpl.readPackage(cursor));
      entry.setSummary(summary);
      entry.setRequestEntry(request);
      return entry;
    } finally {
      cursor.close();
    }
  }
}
