package app.scan;

import app.database.query.RequestEntity;

import io.reactivex.functions.Function;

public final class SetStatusFunction implements Function<RequestEntity, e.a.p<Integer>>
{
    public final int status;
    public final long expiry;

    public SetStatusFunction(int status, long expiry)
    {
        this.status = status;
        this.expiry = expiry;
    }

    /**
     * Both fields are overwritten on every call, so expiry must be the absolute value wanted, not
     * a delay.
     */
    @Override
    public e.a.p<Integer> apply(RequestEntity entity)
    {
        entity.status = status;
        entity.timestamp = expiry;
        return e.a.p.i(new CheckedUpdateCallable(this, entity));
    }
}
