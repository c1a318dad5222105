/*
 * Room entity for the requests table; the unique package_index allows one request per packageId,
 * while several requests whose package was deleted may all hold NULL.
 */
package app.database.query;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One pending backend request (table requests), at most one per package.
 */
@Entity(tableName = "requests",
        foreignKeys = @ForeignKey(entity = PackageEntity.class, parentColumns = "packageId", childColumns = "packageId", onDelete = ForeignKey.SET_NULL),
        indices = {@Index(value = "packageId", name = "package_index", unique = true)})
public class RequestEntity {
    @PrimaryKey(autoGenerate = true)
    public long requestId;

    // Boxed so the SET_NULL foreign key can leave it null.
    public Long packageId;

    public int endpoint;

    public int status;

    public long timestamp;

    public int priority;
}
