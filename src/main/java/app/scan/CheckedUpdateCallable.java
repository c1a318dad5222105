/*
 * Writes one changed RequestEntity through the database provider from ScanRoutine.getInstance()
 * and returns the number of rows updated.
 */
package app.scan;

import java.util.concurrent.Callable;

import androidx.room.EmptyResultSetException;

import app.database.query.AppDatabase2;
import app.database.query.RequestEntity;

public class CheckedUpdateCallable implements Callable<Integer>
{
    public final RequestEntity entity;

    public CheckedUpdateCallable(SetStatusFunction function, RequestEntity entity)
    {
        this.entity = entity;
    }

    @Override
    public Integer call() throws Exception
    {
        int updatedRows = ((AppDatabase2) ScanRoutine.getInstance().getDaoProvider()).update(entity);
        // A count of 0 becomes EmptyResultSetException, so a Single built from this callable fails
        // instead of emitting 0.
        if (updatedRows == 0) throw new EmptyResultSetException("Nothing updated");
        return updatedRows;
    }
}
