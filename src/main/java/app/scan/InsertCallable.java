/*
 * Inserts one RequestEntity through the database provider from ScanRoutine.getInstance() and
 * returns the new row id.
 */
package app.scan;

import java.util.concurrent.Callable;

import androidx.room.EmptyResultSetException;

import app.database.query.AppDatabase2;
import app.database.query.RequestEntity;

/**
 * Inserts a RequestEntity into the database; fails when nothing was inserted
 */
public final class InsertCallable implements Callable<Long>
{
    public final RequestEntity entity;

    public InsertCallable(RequestEntity entity)
    {
        this.entity = entity;
    }

    @Override
    public Long call() throws Exception
    {
        Long id = ((AppDatabase2) ScanRoutine.getInstance().getDaoProvider()).insert(entity);
        // An id of 0 is treated as nothing inserted; the exception makes a Single built from this
        // callable fail instead of emitting 0.
        if (id == 0)
            throw new EmptyResultSetException("Nothing inserted");
        else
            return id;
    }
}
