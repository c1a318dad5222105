/*
 * Declares the four DAO getters an implementation must supply; every other method is a default
 * that forwards to one of them, so all names for a DAO return the same object. ResultStore casts
 * the request and result DAOs to concrete classes, so implementations must return those.
 */
package app.database.query;

/**
 * The app's database: four DAOs, each also handed out under the other names its callers use.
 */
public interface ScanDatabase {

    /** The requests DAO (an AppDatabase2). */
    ScanDaoProvider getRequestDao();

    /** The results DAO (a ResultDao). */
    ResultRepository getResultDao();

    PackageDao getPackageDao();

    ResultStore getResultReportDao();

    default ScanDaoProvider getDaoProvider() {
        return getRequestDao();
    }

    default ScanDaoProvider scanDao() {
        return getRequestDao();
    }

    default ScanDaoProvider getSession() {
        return getRequestDao();
    }

    default ScanDaoProvider getAppDao() {
        return getRequestDao();
    }

    default ResultRepository getResultRepository() {
        return getResultDao();
    }

    default ResultRepository resultDao() {
        return getResultDao();
    }

    default PackageDao packageDao() {
        return getPackageDao();
    }

    default ResultStore getResultStore() {
        return getResultReportDao();
    }
}
