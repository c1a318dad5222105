package app.database.query;

import java.util.List;

import app.dashboard.DashboardPair;

import io.reactivex.Single;

/**
 * The packages DAO.
 */
public interface PackageDao {

    /** Packages with a result, with status at most maxPackageStatus. */
    Single<List<DashboardPair>> loadDashboardPairs(int maxPackageStatus);
}
