/*
 * Behaves exactly as PackageQuery; only the statement the caller binds decides which packages come
 * back.
 */
package app.database.query;

import androidx.room.RoomSQLiteQuery;

/**
 * PackageQuery for the list of all stored packages.
 */
public class PackageListCallable extends PackageQuery {

  public PackageListCallable(PackageDaoImpl database, RoomSQLiteQuery statement) {
    super(database, statement);
  }
}
