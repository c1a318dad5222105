package app.database.query;

/**
 * The app's database: four DAOs, each also handed out under the other names its callers use.
 */
public interface ScanDatabase {

    /** The requests DAO (an AppDatabase2). */
    ScanDaoProvider getResultDao();

    /** The results DAO (a ResultDao). */
    ResultRepository getRequestDao();

    PackageDao getPackageDao();

    ResultStore getResultReportDao();

    default ScanDaoProvider getDaoProvider() {
        return getResultDao();
    }

    default ScanDaoProvider scanDao() {
        return getResultDao();
    }

    default ScanDaoProvider getSession() {
        return getResultDao();
    }

    default ScanDaoProvider getAppDao() {
        return getResultDao();
    }

    default ResultRepository getResultRepository() {
        return getRequestDao();
    }

    default ResultRepository resultDao() {
        return getRequestDao();
    }

    default PackageDao packageDao() {
        return getPackageDao();
    }

    default ResultStore getResultStore() {
        return getResultReportDao();
    }
}
