package app.dashboard;

import app.database.query.DashboardSummary;
import app.database.query.PackageEntity;

/**
 * A container for holding a single PackageEntity instance associated with
 * a single DashboardSummary instance.
 */
public class DashboardPair {

    /**
     * Both fields start null; nothing in this class fills them.
     */
    public PackageEntity packageEntry;
    public DashboardSummary summary;
}
