/*
 * Sets a RequestEntity's status and timestamp to fixed values and returns a Single that writes it
 * back, failing when no row changes.
 */
package app.scan;

import app.database.query.RequestEntity;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class SetStatusFunction implements Function<RequestEntity, Single<Integer>>
{
    public final int status;
    public final long expiry;

    public SetStatusFunction(int status, long expiry)
    {
        this.status = status;
        this.expiry = expiry;
    }

    @Override
    public Single<Integer> apply(RequestEntity entity)
    {
        entity.status = status;
        // expiry is stored as given; it is not added to the current time.
        entity.timestamp = expiry;
        return Single.fromCallable(new CheckedUpdateCallable(this, entity));
    }
}
