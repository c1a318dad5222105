/*
 * Reads and writes the packages table through Room. The constructor builds one insert, one delete
 * and one update adapter plus a shared delete statement. bindPackage fills the six column slots
 * for both insert and update, and readPackage maps a row back, also for PackageQuery and the
 * dashboard join. Single-row writes each run in their own transaction that commits only if the
 * adapter call returns. findByName and loadDashboardPairs bind their arguments at once but run the
 * query inside the returned Single each time it is subscribed.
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

import app.dashboard.DashboardPair;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The packages DAO, written in the style of Room's generated code.
 */
public final class PackageDaoImpl implements PackageDao {
  /**
   * Same RoomDatabase as db; the methods here and PackageQuery and PackageCountQuery go through
   * this field.
   */
  public final RoomDatabase database;

  public final RoomDatabase db;

  public final EntityInsertionAdapter<PackageEntity> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<PackageEntity> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<PackageEntity> updateAdapter;

  /**
   * Run before the sync with the installed packages: deletes the packages tagged as removed.
   */
  public final SharedSQLiteStatement deleteRemovedPackages;

  public PackageDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<PackageEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a packageId of 0 into NULL so SQLite assigns the next id; OR ABORT
        // makes a constraint conflict fail the insert instead of replacing a row.
        return "INSERT OR ABORT INTO `packages` (`packageId`,`label`,`name`,`hash`,`version_code`,`status`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackageEntity value) {
        bindPackage(stmt, value);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PackageEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `packages` WHERE `packageId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackageEntity value) {
        // Only the primary key is bound, so the other fields of the entity play no part in which
        // row is deleted.
        stmt.bindLong(1, value.packageId);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<PackageEntity>(__db) {
      @Override
      public String createQuery() {
        // Slots 1 to 6 carry the new values and slot 7 the key of the row to change, so an unknown
        // packageId updates nothing.
        return "UPDATE OR ABORT `packages` SET `packageId` = ?,`label` = ?,`name` = ?,`hash` = ?,`version_code` = ?,`status` = ? WHERE `packageId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackageEntity value) {
        bindPackage(stmt, value);
        stmt.bindLong(7, value.packageId);
      }
    };
    this.deleteRemovedPackages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status 999 marks removed packages; the statement binds no arguments.
        return "DELETE FROM packages WHERE status = 999";
      }
    };
  }

  /**
   * Slot order follows the column list in both createQuery strings, so adding or moving a column
   * means changing the SQL and this order together.
   */
  static void bindPackage(SupportSQLiteStatement stmt, PackageEntity value) {
    stmt.bindLong(1, value.packageId);
    bindString(stmt, 2, value.label);
    bindString(stmt, 3, value.name);
    bindString(stmt, 4, value.hash);
    stmt.bindLong(5, value.versionCode);
    stmt.bindLong(6, value.status);
  }

  /**
   * Null strings become SQL NULL rather than being passed to bindString.
   */
  static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Looks every column up by its plain name on each call, so it works on any cursor that exposes
   * the packages columns unprefixed, such as SELECT * or packages.*; a missing column throws.
   */
  public static PackageEntity readPackage(Cursor cursor) {
    final PackageEntity entity = new PackageEntity();
    entity.packageId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "packageId"));
    entity.label = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "label"));
    entity.name = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name"));
    entity.hash = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "hash"));
    entity.versionCode = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "version_code"));
    entity.status = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "status"));
    return entity;
  }

  /**
   * Returns the new row id.
   */
  public long insert(PackageEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      long _result = insertionAdapter.insertAndReturnId(entity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  public void delete(PackageEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handle(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the number of rows updated.
   */
  public int update(PackageEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Rows changed: 1 for an existing packageId, 0 when no row has that id.
      int _total = updateAdapter.handle(entity);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The package with the given package name; fails with EmptyResultSetException when none.
   */
  public Single<PackageEntity> findByName(String name) {
    // A null name binds NULL, and name = NULL never matches in SQL, so such a call finds no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM packages WHERE name = ?", 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    // Nothing is queried here; the callable runs on each subscription, and the acquired statement
    // is released only when the callable is garbage-collected.
    return RxRoom.createSingle(new Callable<PackageEntity>() {
      @Override
      public PackageEntity call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          // The name index is not unique, so when several packages share a name only the first row
          // returned is read.
          return _cursor.moveToFirst() ? readPackage(_cursor) : null;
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

  @Override
  public Single<List<DashboardPair>> loadDashboardPairs(int maxPackageStatus) {
    // INNER JOIN keeps only packages that have a result; the result columns are aliased with
    // results_ so they do not collide with packages.packageId and ResultDao.readResult can find
    // them by prefix.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT packages.*, results.resultId AS results_resultId, results.packageId AS results_packageId, results.timestamp AS results_timestamp, results.score AS results_score, results.rating AS results_rating, results.vtreport AS results_vtreport FROM packages INNER JOIN results ON results.packageId = packages.packageId WHERE packages.status <= ?", 1);
    // Keeps packages whose status is at most the bound value: with 3, statuses 0 to 3 pass and
    // removed rows (999) are left out.
    _statement.bindLong(1, maxPackageStatus);
    return RxRoom.createSingle(new Callable<List<DashboardPair>>() {
      @Override
      public List<DashboardPair> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final List<DashboardPair> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DashboardPair _item = new DashboardPair();
            // Both readers use the same row: readPackage takes the unprefixed packages columns,
            // readResult the results_ ones.
            _item.packageEntry = readPackage(_cursor);
            _item.summary = ResultDao.readResult(_cursor, "results_");
            _result.add(_item);
          }
          return _result;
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
