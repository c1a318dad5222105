/*
 * A thin subclass of PackageRequestCallableC whose constructor hands the DAO and the statement
 * unchanged to the parent.
 */
package app.core.database;

import androidx.room.RoomSQLiteQuery;

import app.database.query.AppDatabase2;
import app.database.query.PackageRequestCallableC;

/**
 * Maps the rows of the unmetered requests query (requests_* and packages.*) into RequestWithPackage.
 */
public class UnmeteredRequestCallable extends PackageRequestCallableC {

  public UnmeteredRequestCallable(AppDatabase2 database, RoomSQLiteQuery statement) {
    super(database, statement);
  }
}
