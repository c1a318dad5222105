package app.scan;

import java.util.concurrent.TimeUnit;

import app.database.query.AppDatabase2;
import app.database.query.RequestEntity;

import io.reactivex.functions.Function;

/**
 * Looks up a RequestEntity by id, sets its new values
 * (type and status, or status and expiry) and writes it back
 * to the database. The number of updated rows is not returned.
 */

public class EntityUpdater
{
    public static final int defaultStatus = 0;
    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    public static long expiryDelayMillis = TimeUnit.MINUTES.toMillis(5);

    /**
     * Overwrites type and status on the stored entity and writes it back. An update that touches
     * no row is an error here, unlike in updateStatus.
     */
    public static e.a.b_2 updateEntity(final long entityId, final int type, final int status)
    {
        return e.a.b_2.h(
                ((AppDatabase2) ScanRoutine.getInstance().getDaoProvider())
                        .findById(entityId)
                        .p(e.a.z.a.a_4)
                        .k(e.a.z.a.a_4)
                        .g(new Function<RequestEntity, e.a.p<Integer>>()
                        {
                            @Override
                            public e.a.p<Integer> apply(RequestEntity entity)
                            {
                                entity.endpoint = type;
                                entity.status = status;

                                return e.a.p.i(new UpdateAndLogCallable(this, entity));
                            }
                        }).k(e.a.z.a.c)
                        .n(0));
    }

    public static e.a.b_2 updateStatus(long id, final int destStatus)
    {
        return e.a.b_2.h(((AppDatabase2) ScanRoutine.getInstance().getDaoProvider()).findById(id)
                .p(e.a.z.a.a_4)
                .k(e.a.z.a.a_4)
                .g(new Function<RequestEntity, e.a.p<Integer>>()
                {
                    @Override
                    public e.a.p<Integer> apply(RequestEntity req)
                    {
                        req.status = destStatus;
                        // Only status 5 refreshes the expiry, to now + 300,000 ms by default.
                        // Other statuses keep the stored expiry.
                        if (destStatus == 5)
                        {
                            req.timestamp = System.currentTimeMillis() + expiryDelayMillis;
                        }
                        return e.a.p.i(new UpdateCallable(this, req));
                    }
                }).n(defaultStatus));
    }
}
