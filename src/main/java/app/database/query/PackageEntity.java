/*
 * Room entity for the packages table; the index on name serves lookups by name, which can still
 * match several rows because the index is not unique.
 */
package app.database.query;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One installed package (table packages). status: 0 user app, 1 built-in, 2 and 3 their
 * whitelisted forms, 999 removed.
 */
@Entity(tableName = "packages", indices = {@Index("name")})
public class PackageEntity {
    // A value of 0 lets the insert statement have SQLite pick the id.
    @PrimaryKey(autoGenerate = true)
    public long packageId;

    // NOCASE collation makes comparisons and ordering on label ignore letter case.
    @ColumnInfo(collate = ColumnInfo.NOCASE)
    public String label;

    public String name;

    public String hash;

    @ColumnInfo(name = "version_code")
    public long versionCode;

    public int status;

    // Not a column: the DAO never writes or reads it, so it is 0 on every loaded entity.
    @Ignore
    public long installTime;

    /**
     * One row of the counters query: count rows of the given kind and value.
     */
    public static class TimedCountItem {
        public int kind;
        public int value;
        public int count;
    }
}
