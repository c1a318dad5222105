/*
 * The requests_ prefix keeps request columns apart from package columns, since both tables have
 * packageId.
 */
package app.database.query;

import androidx.room.Embedded;

/**
 * A request row joined with its package; either part is null when all its columns are null.
 */
public class RequestWithPackage {
    @Embedded(prefix = "requests_")
    public RequestEntity request;

    @Embedded
    public PackageEntity packageEntry;
}
