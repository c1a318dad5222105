/*
 * Declares the Room database as a ScanDatabase exposing three DAOs. It adds requestDao, which
 * returns the object from getRequestDao cast to RequestDaoImpl.
 */
package com.zenvodor.egambit.home.data;

import androidx.room.RoomDatabase;

import app.common.base.core.db.RequestDaoImpl;
import app.database.query.PackageDao;
import app.database.query.ResultRepository;
import app.database.query.ScanDaoProvider;
import app.database.query.ScanDatabase;

public abstract class AppDatabase extends RoomDatabase implements ScanDatabase
{

    @Override
    public abstract ScanDaoProvider getRequestDao();

    @Override
    public abstract ResultRepository getResultDao();

    @Override
    public abstract PackageDao getPackageDao();

    /**
     * The requests DAO, as its base class.
     */
    public RequestDaoImpl requestDao() {
        // The cast throws ClassCastException if getRequestDao returns an object that is not a
        // RequestDaoImpl.
        return (RequestDaoImpl) getRequestDao();
    }

}
