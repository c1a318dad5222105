/*
 * Holds the database that ResultCountQuery reads through; ResultDao passes the same instance it
 * also keeps itself.
 */
package app.database.query;

import androidx.room.RoomDatabase;

/**
 * Base of the results DAO (ResultDao): the database it runs on.
 */
public abstract class ResultDaoImpl {
  public final RoomDatabase db;

  public ResultDaoImpl(RoomDatabase db) {
    this.db = db;
  }
}
