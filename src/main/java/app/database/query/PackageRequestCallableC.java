/*
 * Runs a prepared Room query and turns each row of its cursor into a RequestWithPackage that holds
 * one RequestEntity and one PackageEntity. Column indices are looked up once by name. Each row
 * then fills both embedded objects, and either one stays null when all of its columns are null.
 * The statement is released only in finalize, so call() can run it more than once while this
 * object lives.
 */
package app.database.query;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PackageRequestCallableC implements Callable<List<RequestWithPackage>> {
  /**
   * The query must give each request column a "requests_" prefix so it does not clash with the
   * package columns of the same name, such as packageId and status.
   */
  public final RoomSQLiteQuery __statement;

  public final AppDatabase2 database;

  public PackageRequestCallableC(AppDatabase2 database, RoomSQLiteQuery statement) {
    this.database = database;
    this.__statement = statement;
  }

  @Override
  public void finalize() {
    __statement.release();
  }

  @Override
  public List<RequestWithPackage> call() {
    final Cursor cursor = DBUtil.query(database.__db, __statement, false, null);
    final List<RequestWithPackage> result;
    try {
      // getColumnIndexOrThrow throws when a column is missing, so a query without one of these
      // twelve names fails before any row is read.
      final int requestIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "requests_requestId");
      final int requestPackageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "requests_packageId");
      final int requestEndpointIndex = CursorUtil.getColumnIndexOrThrow(cursor, "requests_endpoint");
      final int requestStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "requests_status");
      final int requestTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "requests_timestamp");
      final int requestPriorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "requests_priority");
      final int packageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "packageId");
      final int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
      final int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      final int hashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hash");
      final int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version_code");
      final int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
      result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        // The embedded request is null when all of its columns are null
        final RequestEntity request;
        // A single non-null column is enough to build the entity. A row with only requests_status
        // set still yields a RequestEntity.
        if (cursor.isNull(requestIdIndex) && cursor.isNull(requestPackageIdIndex)
            && cursor.isNull(requestEndpointIndex) && cursor.isNull(requestStatusIndex)
            && cursor.isNull(requestTimestampIndex) && cursor.isNull(requestPriorityIndex)) {
          request = null;
        } else {
          request = new RequestEntity();
          request.requestId = cursor.getLong(requestIdIndex);
          // packageId is the only request field that keeps a SQL null as null; every other field
          // is read with a primitive getter.
          request.packageId = cursor.isNull(requestPackageIdIndex) ? null
              : Long.valueOf(cursor.getLong(requestPackageIdIndex));
          request.endpoint = cursor.getInt(requestEndpointIndex);
          request.status = cursor.getInt(requestStatusIndex);
          request.timestamp = cursor.getLong(requestTimestampIndex);
          request.priority = cursor.getInt(requestPriorityIndex);
        }
        // The embedded package is null when all of its columns are null
        final PackageEntity packageEntry;
        if (cursor.isNull(packageIdIndex) && cursor.isNull(labelIndex) && cursor.isNull(nameIndex)
            && cursor.isNull(hashIndex) && cursor.isNull(versionCodeIndex) && cursor.isNull(statusIndex)) {
          packageEntry = null;
        } else {
          packageEntry = new PackageEntity();
          packageEntry.packageId = cursor.getLong(packageIdIndex);
          packageEntry.label = cursor.getString(labelIndex);
          packageEntry.name = cursor.getString(nameIndex);
          packageEntry.hash = cursor.getString(hashIndex);
          packageEntry.versionCode = cursor.getLong(versionCodeIndex);
          packageEntry.status = cursor.getInt(statusIndex);
        }
        final RequestWithPackage item = new RequestWithPackage();
        item.request = request;
        item.packageEntry = packageEntry;
        result.add(item);
      }
    } finally {
      // Closing in finally releases the cursor even when a column lookup or a read throws, and
      // then no list is returned.
      cursor.close();
    }
    return result;
  }
}
