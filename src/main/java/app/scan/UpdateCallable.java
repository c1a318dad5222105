/*
 * Writes a RequestEntity through the database provider from ScanRoutine.getInstance() and returns
 * the updated row count. Unlike the checked callables, it returns a count of 0 as is.
 */
package app.scan;

import java.util.concurrent.Callable;

import app.database.query.AppDatabase2;
import app.database.query.RequestEntity;

public class UpdateCallable implements Callable<Integer>
{
    public final RequestEntity entity;

    public UpdateCallable(Object caller, RequestEntity entity)
    {
        this.entity = entity;
    }

    @Override
    public Integer call() throws Exception
    {
        return ((AppDatabase2) ScanRoutine.getInstance().getDaoProvider()).update(entity);
    }
}
