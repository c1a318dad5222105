/*
 * Room entity for the results table; the unique packageId_index allows one result per package, and
 * SET_NULL keeps the result row when its package is deleted.
 */
package app.database.query;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The verdict stored for one package (table results), at most one per package.
 */
@Entity(tableName = "results",
        foreignKeys = @ForeignKey(entity = PackageEntity.class, parentColumns = "packageId", childColumns = "packageId", onDelete = ForeignKey.SET_NULL),
        indices = {@Index(value = "packageId", name = "packageId_index", unique = true)})
public class ResultEntity {
    // A value of 0 asks the insert for a new id.
    @PrimaryKey(autoGenerate = true)
    public long resultId;

    // Boxed so a NULL packageId survives a round trip.
    public Long packageId;

    public long timestamp;

    public int score;

    public int rating;

    public String vtreport;
}
