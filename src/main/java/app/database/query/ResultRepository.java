package app.database.query;

import io.reactivex.Single;

/**
 * The results DAO.
 */
public interface ResultRepository {

    /** The stored result of the given package; fails with EmptyResultSetException when none. */
    Single<DashboardSummary> getPackageHistory(Long packageId);
}
