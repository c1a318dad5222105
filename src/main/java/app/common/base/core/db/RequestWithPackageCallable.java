/*
 * Lets code holding a RequestDaoImpl build the package-joined request callable; the object passed
 * must be an AppDatabase2, or the cast throws ClassCastException.
 */
package app.common.base.core.db;

import androidx.room.RoomSQLiteQuery;

import app.database.query.AppDatabase2;
import app.database.query.PackageRequestCallableC;

/**
 * PackageRequestCallableC for callers holding the requests DAO as a RequestDaoImpl.
 */
public class RequestWithPackageCallable extends PackageRequestCallableC {

  public RequestWithPackageCallable(RequestDaoImpl database, RoomSQLiteQuery statement) {
    super((AppDatabase2) database, statement);
  }
}
