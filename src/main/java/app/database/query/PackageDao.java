package app.database.query;

import java.util.List;

import app.dashboard.DashboardPair;

/**
 * The packages DAO.
 */
public interface PackageDao {

    /** Packages with a result, with status at most maxPackageStatus. */
    e.a.p<List<DashboardPair>> loadDashboardPairs(int maxPackageStatus);
}
