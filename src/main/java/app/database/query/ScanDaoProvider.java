/*
 * Looks up, deletes and updates the stored request of a package.
 */
package app.database.query;

/**
 * The requests DAO.
 */
public interface ScanDaoProvider {

    /** The request of the given package, or null. */
    RequestEntity getRequest(long packageId);

    void deleteRequest(RequestEntity request);

    void updateRequest(RequestEntity request);
}
