/*
 * Reads and writes the results table through Room. The constructor builds a replacing insert
 * adapter and two shared delete statements. readResult maps a row and takes a column prefix, so
 * the package join in PackageDaoImpl can reuse it. deleteOrphans and count run at once on the
 * calling thread, while getPackageHistory binds now and queries on each subscription of its
 * Single. ResultStore reaches the insertion adapter directly to write a batch.
 */
package app.database.query;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * The results DAO, written in the style of Room's generated code.
 */
public final class ResultDao extends ResultDaoImpl implements ResultRepository {
  /**
   * Same RoomDatabase as the inherited db; methods here use this field, ResultCountQuery uses the
   * inherited one.
   */
  public final RoomDatabase database;

  /**
   * Replaces on conflict: packageId is unique, so a new result for a package replaces its old one.
   */
  public final EntityInsertionAdapter<ResultEntity> insertionAdapter;

  /**
   * Deletes every result.
   */
  public final SharedSQLiteStatement deleteStatement;

  /**
   * Deleting a package sets packageId to NULL in its result; this removes such results.
   */
  public final SharedSQLiteStatement deleteOrphansStatement;

  public ResultDao(RoomDatabase __db) {
    super(__db);
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<ResultEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets a resultId of 0 take a new id; with OR REPLACE, an existing row that
        // clashes on resultId or on the unique packageId is deleted before the new one goes in.
        return "INSERT OR REPLACE INTO `results` (`resultId`,`packageId`,`timestamp`,`score`,`rating`,`vtreport`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResultEntity value) {
        stmt.bindLong(1, value.resultId);
        // The boxed packageId and the string vtreport may be null, so each is bound as SQL NULL in
        // that case.
        if (value.packageId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.packageId);
        }
        stmt.bindLong(3, value.timestamp);
        stmt.bindLong(4, value.score);
        stmt.bindLong(5, value.rating);
        if (value.vtreport == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.vtreport);
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM results";
      }
    };
    this.deleteOrphansStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM results WHERE packageId IS NULL";
      }
    };
  }

  /**
   * The prefix is put in front of each column name: with results_ it reads results_resultId and
   * the rest from the dashboard join, with an empty prefix it reads the plain columns of SELECT *.
   */
  public static DashboardSummary readResult(Cursor cursor, String prefix) {
    final DashboardSummary result = new DashboardSummary();
    result.resultId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "resultId"));
    final int packageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, prefix + "packageId");
    // isNull is checked first so a NULL packageId stays null instead of reading as 0.
    result.packageId = cursor.isNull(packageIdIndex) ? null : cursor.getLong(packageIdIndex);
    result.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "timestamp"));
    result.score = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "score"));
    result.rating = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "rating"));
    result.vtreport = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "vtreport"));
    return result;
  }

  /**
   * Deletes the results whose package was deleted.
   */
  public void deleteOrphans() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and given back in finally after
    // endTransaction, so it is returned even when the delete throws and is rolled back.
    final SupportSQLiteStatement _stmt = deleteOrphansStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteOrphansStatement.release(_stmt);
    }
  }

  public int count() {
    // Runs at once on the calling thread and releases its statement in finally, unlike the
    // Single-based queries that hold theirs until collected; an empty cursor gives 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM results", 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<DashboardSummary> getPackageHistory(Long packageId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM results WHERE packageId = ?", 1);
    // A null id binds NULL, which packageId = NULL never matches, so no row is found, just as for
    // an unknown id.
    if (packageId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, packageId);
    }
    return RxRoom.createSingle(new Callable<DashboardSummary>() {
      @Override
      public DashboardSummary call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          // The unique packageId index lets at most one non-null row match, so reading only the
          // first loses nothing.
          return _cursor.moveToFirst() ? readResult(_cursor, "") : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
