/*
 * Stores the given RoomDatabase once in two final fields, __db and db, so subclasses and callers
 * reading either name reach the same instance.
 */
package app.common.base.core.db;

import androidx.room.RoomDatabase;

/**
 * Base of the requests DAO (AppDatabase2): the database it runs on, under both names its callers
 * read.
 */
public abstract class RequestDaoImpl {
    public final RoomDatabase __db;

    public final RoomDatabase db;

    public RequestDaoImpl(RoomDatabase db) {
        this.__db = db;
        this.db = db;
    }
}
