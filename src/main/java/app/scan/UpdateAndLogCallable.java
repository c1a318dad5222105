/*
 * Writes one changed RequestEntity through the database provider from ScanRoutine.getInstance()
 * and returns the number of rows updated.
 */
package app.scan;

import java.util.concurrent.Callable;

import androidx.room.EmptyResultSetException;

import app.database.query.AppDatabase2;
import app.database.query.RequestEntity;

/**
 * Updates a RequestEntity in the database; fails when no row was updated
 */

public class UpdateAndLogCallable implements Callable<Integer>
{
    public final RequestEntity entity;

    public UpdateAndLogCallable(Object caller, RequestEntity entity)
    {
        this.entity = entity;
    }

    @Override
    public Integer call() throws Exception
    {
        // The update runs only when call() runs; under Single.fromCallable that happens at
        // subscription, on the subscribing scheduler.
        int updatedRows = ((AppDatabase2) ScanRoutine.getInstance().getDaoProvider()).update(entity);
        if (updatedRows == 0) throw new EmptyResultSetException("Nothing updated");
        String message = "call: DB UPDATED: " + entity;
        return updatedRows;
    }
}
