/*
 * Wraps two batch inserts in one transaction on the given database, reaching into each DAO's
 * insertion adapter.
 */
package app.database.query;

import androidx.room.RoomDatabase;

import java.util.List;

/**
 * Writes the results and requests of one scan batch in one transaction.
 */
public final class ResultStore {
  public final RoomDatabase __db;

  public ResultStore(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Inserts the results and the requests, each replacing the row its package had before.
   */
  public void writeResults(ScanDatabase db, List<DashboardSummary> results, List<RequestEntity> requests) {
    __db.assertNotSuspendingTransaction();
    // Either both lists are written or neither: if one insert throws, the commit is skipped and
    // endTransaction rolls back both. The casts need the DAOs to be a ResultDao and an
    // AppDatabase2.
    __db.beginTransaction();
    try {
      ((ResultDao) db.getResultDao()).insertionAdapter.insert(results);
      ((AppDatabase2) db.getRequestDao()).insertionAdapter.insert(requests);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
