package app.scan;

import java.util.concurrent.TimeUnit;

import app.database.query.AppDatabase2;
import app.database.query.RequestEntity;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Looks up a RequestEntity by id, sets its new values
 * (endpoint and status, or status and expiry) and writes it back
 * to the database. The number of updated rows is not returned.
 */

public class EntityUpdater
{
    public static final int noRowsUpdated = 0;
    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    public static long expiryDelayMillis = TimeUnit.MINUTES.toMillis(5);

    /**
     * Overwrites endpoint and status on the stored entity and writes it back. An update that touches
     * no row is an error here, unlike in updateStatus.
     */
    public static Completable updateEntity(final long entityId, final int endpoint, final int status)
    {
        return Completable.fromSingle(
                ((AppDatabase2) ScanRoutine.getInstance().getDaoProvider())
                        .findById(entityId)
                        .subscribeOn(Schedulers.single())
                        .observeOn(Schedulers.single())
                        .flatMap(new Function<RequestEntity, Single<Integer>>()
                        {
                            @Override
                            public Single<Integer> apply(RequestEntity entity)
                            {
                                entity.endpoint = endpoint;
                                entity.status = status;

                                return Single.fromCallable(new UpdateAndLogCallable(this, entity));
                            }
                        }).observeOn(Schedulers.io())
                        .onErrorReturnItem(0));
    }

    public static Completable updateStatus(long id, final int destStatus)
    {
        return Completable.fromSingle(((AppDatabase2) ScanRoutine.getInstance().getDaoProvider()).findById(id)
                .subscribeOn(Schedulers.single())
                .observeOn(Schedulers.single())
                .flatMap(new Function<RequestEntity, Single<Integer>>()
                {
                    @Override
                    public Single<Integer> apply(RequestEntity req)
                    {
                        req.status = destStatus;
                        // Only status 5 refreshes the expiry, to now + 300,000 ms by default.
                        // Other statuses keep the stored expiry.
                        if (destStatus == 5)
                        {
                            req.timestamp = System.currentTimeMillis() + expiryDelayMillis;
                        }
                        return Single.fromCallable(new UpdateCallable(this, req));
                    }
                }).onErrorReturnItem(noRowsUpdated));
    }
}
