/*
 * Adds nothing to PackageRequestCallableC but a constructor that passes the requests DAO and the
 * prepared statement straight through.
 */
package app.core.database;

import androidx.room.RoomSQLiteQuery;

import app.database.query.AppDatabase2;
import app.database.query.PackageRequestCallableC;

/**
 * Maps the rows of the scheduled requests query (requests_* and packages.*) into RequestWithPackage.
 */
public class ScheduledRequestCallable extends PackageRequestCallableC {

  public ScheduledRequestCallable(AppDatabase2 database, RoomSQLiteQuery statement) {
    super(database, statement);
  }
}
