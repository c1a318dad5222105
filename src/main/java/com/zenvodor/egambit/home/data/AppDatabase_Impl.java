/*
 * Builds the Room database for three tables, results, packages and requests, where each results
 * and requests row may point at a packages row. createOpenHelper wires a RoomOpenHelper delegate
 * that creates, drops, opens and validates the schema, and hands it to the SQLite helper factory
 * from the configuration. clearAllTables empties every table in one transaction. Four getters each
 * create their DAO lazily on first use and return that same object afterwards.
 */
package com.zenvodor.egambit.home.data;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.query.AppDatabase2;
import app.database.query.PackageDao;
import app.database.query.PackageDaoImpl;
import app.database.query.ResultDao;
import app.database.query.ResultRepository;
import app.database.query.ResultStore;
import app.database.query.ScanDaoProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Written once under the lock in getResultReportDao; volatile so a thread reading it outside the
   * lock sees a fully built object.
   */
  public volatile ResultStore reportDao;

  public volatile ScanDaoProvider requestDao;

  public volatile ResultRepository resultDao;

  public volatile PackageDao packageDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 5; the first hash string after the delegate matches the identity_hash row
    // written in createAllTables, which RoomOpenHelper checks against the stored value when
    // opening.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // ON DELETE SET NULL keeps a result when its package row is deleted and sets its packageId
        // to null; the column is nullable so this can happen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `results` (`resultId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageId` INTEGER, `timestamp` INTEGER NOT NULL, `score` INTEGER NOT NULL, `rating` INTEGER NOT NULL, `vtreport` TEXT, FOREIGN KEY(`packageId`) REFERENCES `packages`(`packageId`) ON UPDATE NO ACTION ON DELETE SET NULL )");

        // The unique index allows at most one result per non-null packageId, while SQLite still
        // lets several rows hold NULL there.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `packageId_index` ON `results` (`packageId`)");

        // COLLATE NOCASE makes comparisons and sorting on label ignore ASCII case.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `packages` (`packageId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT COLLATE NOCASE, `name` TEXT, `hash` TEXT, `version_code` INTEGER NOT NULL, `status` INTEGER NOT NULL)");

        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_packages_name` ON `packages` (`name`)");

        _db.execSQL("CREATE TABLE IF NOT EXISTS `requests` (`requestId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageId` INTEGER, `endpoint` INTEGER NOT NULL, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` INTEGER NOT NULL, FOREIGN KEY(`packageId`) REFERENCES `packages`(`packageId`) ON UPDATE NO ACTION ON DELETE SET NULL )");

        // Applies the same one-row-per-package rule as results, this time to requests.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `package_index` ON `requests` (`packageId`)");

        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

        // Uses a fixed row id 42 with INSERT OR REPLACE, so rerunning keeps a single row holding
        // the schema's identity hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f82d493c7fa337bde1632b3c703804b2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the tables without regard to foreign keys, then tells registered callbacks that
        // the data was lost by a destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `results`");

        _db.execSQL("DROP TABLE IF EXISTS `packages`");

        _db.execSQL("DROP TABLE IF EXISTS `requests`");

        // Callbacks run only when a list is present, and each gets onDestructiveMigration in list
        // order.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i=0; _i<_size; _i++) {
            RoomDatabase.Callback _callback = AppDatabase_Impl.this.mCallbacks.get(_i);
            _callback.onDestructiveMigration(_db);

          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i=0; _i<_size; _i++) {
            RoomDatabase.Callback _callback = AppDatabase_Impl.this.mCallbacks.get(_i);
            _callback.onCreate(_db);

          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Kept as the database's open connection before the tracker is initialised and the
        // callbacks run.
        AppDatabase_Impl.this.mDatabase = _db;
        // SQLite leaves foreign key enforcement off per connection, so without this the SET NULL
        // actions on results and requests would not fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i=0; _i<_size; _i++) {
            RoomDatabase.Callback _callback = AppDatabase_Impl.this.mCallbacks.get(_i);
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers before a migration runs; createAllTables
        // declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // on disk. It checks results, then packages, then requests, and returns on the first
        // mismatch with both descriptions in the message.
        final HashMap<String, TableInfo.Column> _columnsResults = new HashMap<String, TableInfo.Column>(6);
        // The Column arguments are name, SQL type, not-null flag, primary-key position (1 for the
        // key column, 0 otherwise) and default value, which is none here.
        _columnsResults.put("resultId", new TableInfo.Column("resultId", "INTEGER", true, 1, null, 1));
        _columnsResults.put("packageId", new TableInfo.Column("packageId", "INTEGER", false, 0, null, 1));
        _columnsResults.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsResults.put("score", new TableInfo.Column("score", "INTEGER", true, 0, null, 1));
        _columnsResults.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, 1));
        _columnsResults.put("vtreport", new TableInfo.Column("vtreport", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResults = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysResults.add(new TableInfo.ForeignKey("packages", "SET NULL", "NO ACTION", Arrays.asList("packageId"), Arrays.asList("packageId")));
        final HashSet<TableInfo.Index> _indicesResults = new HashSet<TableInfo.Index>(1);
        _indicesResults.add(new TableInfo.Index("packageId_index", true, Arrays.asList("packageId")));
        final TableInfo _infoResults = new TableInfo("results", _columnsResults, _foreignKeysResults, _indicesResults);
        final TableInfo _existingResults = TableInfo.read(_db, "results");
        // Any difference in columns, foreign keys or indices fails validation, for example a
        // results table missing packageId_index.
        if (!_infoResults.equals(_existingResults)) {
          return new RoomOpenHelper.ValidationResult(false, "results(com.zenvodor.egambit.common.data.Result).\n"
                  + " Expected:\n" + _infoResults + "\n"
                  + " Found:\n" + _existingResults);
        }
        final HashMap<String, TableInfo.Column> _columnsPackages = new HashMap<String, TableInfo.Column>(6);
        _columnsPackages.put("packageId", new TableInfo.Column("packageId", "INTEGER", true, 1, null, 1));
        _columnsPackages.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, 1));
        _columnsPackages.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsPackages.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, 1));
        _columnsPackages.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, 1));
        _columnsPackages.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        // packages references no other table, so its foreign key set is empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackages = new HashSet<TableInfo.Index>(1);
        // The index is non-unique, so several packages rows may share a name.
        _indicesPackages.add(new TableInfo.Index("index_packages_name", false, Arrays.asList("name")));
        final TableInfo _infoPackages = new TableInfo("packages", _columnsPackages, _foreignKeysPackages, _indicesPackages);
        final TableInfo _existingPackages = TableInfo.read(_db, "packages");
        if (!_infoPackages.equals(_existingPackages)) {
          return new RoomOpenHelper.ValidationResult(false, "packages(com.zenvodor.egambit.common.data.AndroidPackage).\n"
                  + " Expected:\n" + _infoPackages + "\n"
                  + " Found:\n" + _existingPackages);
        }
        final HashMap<String, TableInfo.Column> _columnsRequests = new HashMap<String, TableInfo.Column>(6);
        _columnsRequests.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 1, null, 1));
        _columnsRequests.put("packageId", new TableInfo.Column("packageId", "INTEGER", false, 0, null, 1));
        _columnsRequests.put("endpoint", new TableInfo.Column("endpoint", "INTEGER", true, 0, null, 1));
        _columnsRequests.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsRequests.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsRequests.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRequests = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRequests.add(new TableInfo.ForeignKey("packages", "SET NULL", "NO ACTION", Arrays.asList("packageId"), Arrays.asList("packageId")));
        final HashSet<TableInfo.Index> _indicesRequests = new HashSet<TableInfo.Index>(1);
        _indicesRequests.add(new TableInfo.Index("package_index", true, Arrays.asList("packageId")));
        final TableInfo _infoRequests = new TableInfo("requests", _columnsRequests, _foreignKeysRequests, _indicesRequests);
        final TableInfo _existingRequests = TableInfo.read(_db, "requests");
        if (!_infoRequests.equals(_existingRequests)) {
          return new RoomOpenHelper.ValidationResult(false, "requests(com.zenvodor.egambit.common.data.NetworkRequest).\n"
                  + " Expected:\n" + _infoRequests + "\n"
                  + " Found:\n" + _existingRequests);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f82d493c7fa337bde1632b3c703804b2", "e016eb9c5370db420700198c2a288033");
    final Context _context = config.context;
    final String _name = config.name;
    // Checked after the delegate is built but before the helper, so a missing context fails here
    // with a clear message.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory from the configuration picks the concrete SQLite helper; this method supplies
    // only the name and the callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the three base
    // tables are watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "results","packages","requests");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign key constraint checks until the transaction commits, so the order of the
      // three deletes does not matter.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `results`");
      _db.execSQL("DELETE FROM `packages`");
      _db.execSQL("DELETE FROM `requests`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally whether or not the deletes succeeded. A full WAL checkpoint writes the
      // changes into the main database file, and the cursor is closed right away.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an enclosing transaction is
      // still open; otherwise it shrinks the file after the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ResultStore getResultReportDao() {
    // Uses double-checked locking: the fast path reads the volatile field without locking, and the
    // synchronized block checks again so two racing threads still create only one ResultStore.
    if (reportDao != null) {
      return reportDao;
    }
    synchronized(this) {
      if(reportDao == null) {
        reportDao = new ResultStore(this);
      }
      return reportDao;
    }
  }

  @Override
  public ScanDaoProvider getRequestDao() {
    if (requestDao != null) {
      return requestDao;
    }
    synchronized(this) {
      if(requestDao == null) {
        // Same pattern; the provider handed out is an AppDatabase2 bound to this database.
        requestDao = new AppDatabase2(this);
      }
      return requestDao;
    }
  }

  @Override
  public ResultRepository getResultDao() {
    if (resultDao != null) {
      return resultDao;
    }
    synchronized(this) {
      if(resultDao == null) {
        // Same pattern, creating a ResultDao.
        resultDao = new ResultDao(this);
      }
      return resultDao;
    }
  }

  @Override
  public PackageDao getPackageDao() {
    if (packageDao != null) {
      return packageDao;
    }
    synchronized(this) {
      if(packageDao == null) {
        // Same pattern, creating a PackageDaoImpl; PackageAddedService casts the result of
        // getPackageDao to this class.
        packageDao = new PackageDaoImpl(this);
      }
      return packageDao;
    }
  }
}
