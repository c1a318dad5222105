/*
 * Each write method wraps one Room adapter or shared statement in its own transaction, after
 * asserting it is not inside a suspending transaction. Reads open a cursor with DBUtil.query and
 * map rows with readRequest. bindRequest and readRequest fix the column order and prefixes that
 * the adapters and the joined queries share. The Single lookups hand a Callable to
 * RxRoom.createSingle, and that callable keeps the statement until it is finalized.
 */
package app.database.query;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.common.base.core.db.RequestDaoImpl;

import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The requests DAO, written in the style of Room's generated code.
 */
public final class AppDatabase2 extends RequestDaoImpl implements ScanDaoProvider {
  /**
   * Replaces on conflict: packageId is unique, so a new request for a package replaces its old one.
   */
  public final EntityInsertionAdapter<RequestEntity> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<RequestEntity> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<RequestEntity> updateAdapter;

  public final SharedSQLiteStatement deleteAllStatement;

  /**
   * Deleting a package sets packageId to NULL in its request; this removes such requests.
   */
  public final SharedSQLiteStatement deleteOrphansStatement;

  public AppDatabase2(RoomDatabase __db) {
    super(__db);
    this.insertionAdapter = new EntityInsertionAdapter<RequestEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a requestId of 0 into NULL, so SQLite assigns a fresh rowid; any other id
        // replaces the row that has that id.
        return "INSERT OR REPLACE INTO `requests` (`requestId`,`packageId`,`endpoint`,`status`,`timestamp`,`priority`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestEntity value) {
        bindRequest(stmt, value);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RequestEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `requests` WHERE `requestId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestEntity value) {
        // Rows are matched by requestId alone; the entity's other fields play no part.
        stmt.bindLong(1, value.requestId);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<RequestEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `requests` SET `requestId` = ?,`packageId` = ?,`endpoint` = ?,`status` = ?,`timestamp` = ?,`priority` = ? WHERE `requestId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestEntity value) {
        bindRequest(stmt, value);
        // Parameter 7 is the WHERE id, bound from the same requestId as parameter 1, so an update
        // never moves a row to another id.
        stmt.bindLong(7, value.requestId);
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM requests";
      }
    };
    this.deleteOrphansStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM requests WHERE packageId IS NULL";
      }
    };
  }

  /**
   * Binds the six columns in the order the INSERT and UPDATE lists name them. A null packageId
   * binds SQL NULL, and every other field is bound as a long.
   */
  static void bindRequest(SupportSQLiteStatement stmt, RequestEntity value) {
    stmt.bindLong(1, value.requestId);
    if (value.packageId == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindLong(2, value.packageId);
    }
    stmt.bindLong(3, value.endpoint);
    stmt.bindLong(4, value.status);
    stmt.bindLong(5, value.timestamp);
    stmt.bindLong(6, value.priority);
  }

  /**
   * The prefix selects either the aliased columns of a joined query ("requests_") or the plain
   * ones (""). A missing column throws IllegalArgumentException, and a NULL packageId reads back
   * as null.
   */
  public static RequestEntity readRequest(Cursor cursor, String prefix) {
    final RequestEntity request = new RequestEntity();
    request.requestId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "requestId"));
    final int packageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, prefix + "packageId");
    request.packageId = cursor.isNull(packageIdIndex) ? null : cursor.getLong(packageIdIndex);
    request.endpoint = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "endpoint"));
    request.status = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "status"));
    request.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "timestamp"));
    request.priority = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "priority"));
    return request;
  }

  /**
   * Returns the new row id.
   */
  public long insert(RequestEntity request) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite assigned, or the given id when it was not 0.
      long _result = insertionAdapter.insertAndReturnId(request);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows updated.
   */
  public int update(RequestEntity request) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows matched, so 0 means no request had this id; that case raises
      // no error.
      int _total = updateAdapter.handle(request);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRequest(RequestEntity request) {
    // The DAO-interface entry point, which runs update and drops its row count.
    update(request);
  }

  @Override
  public void deleteRequest(RequestEntity request) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted count is dropped, so deleting an id that does not exist completes silently.
      deletionAdapter.handle(request);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes back the given requests, whose statuses the Scheduled and Unmetered workers have just
   * changed, so that BackgroundWorker schedules them under their new status.
   */
  public void updateAll(List<RequestEntity> requests) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows are updated in one transaction, so an exception rolls back every change in the
      // list.
      updateAdapter.handleMultiple(requests);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every request.
   */
  public void deleteAll() {
    runStatement(deleteAllStatement);
  }

  /**
   * Deletes the requests whose package was deleted.
   */
  public void deleteOrphans() {
    runStatement(deleteOrphansStatement);
  }

  private void runStatement(SharedSQLiteStatement statement) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so Room can reuse the compiled statement on the next call.
    final SupportSQLiteStatement _stmt = statement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  public int count() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM requests", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // COUNT(*) yields a single row; 0 is only the fallback for an empty cursor.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      // Released in finally right after use, unlike the Single queries, whose callables keep their
      // statements.
      _statement.release();
    }
  }

  @Override
  public RequestEntity getRequest(long packageId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM requests WHERE packageId = ?", 1);
    _statement.bindLong(1, packageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Returns null instead of throwing when the package has no request.
      return _cursor.moveToFirst() ? readRequest(_cursor, "") : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fails with EmptyResultSetException when no request has this id.
   */
  public Single<RequestEntity> findById(long requestId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM requests WHERE requestId = ?", 1);
    _statement.bindLong(1, requestId);
    // Binding happens now, when findById is called, but the query itself runs on each
    // subscription.
    return RxRoom.createSingle(new Callable<RequestEntity>() {
      @Override
      public RequestEntity call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return _cursor.moveToFirst() ? readRequest(_cursor, "") : null;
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

  public Single<RequestEntity> findRequest(long requestId) {
    return findById(requestId);
  }

  /**
   * The pending requests (status 1) for the given endpoint (3 query the hash again, 4 upload),
   * with their packages.
   */
  public Single<List<RequestWithPackage>> queryRequestsByStatus(int endpoint) {
    // The LEFT JOIN keeps a request whose package row is missing, with the package columns NULL.
    // ORDER BY priority DESC hands out the highest priority first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT requests.requestId AS requests_requestId, requests.packageId AS requests_packageId, requests.endpoint AS requests_endpoint, requests.status AS requests_status, requests.timestamp AS requests_timestamp, requests.priority AS requests_priority, packages.* FROM requests LEFT JOIN packages ON requests.packageId = packages.packageId WHERE requests.status = 1 AND requests.endpoint = ? ORDER BY requests_priority DESC", 1);
    _statement.bindLong(1, endpoint);
    return RxRoom.createSingle(new PackageRequestCallableC(this, _statement));
  }
}
