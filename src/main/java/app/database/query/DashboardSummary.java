package app.database.query;

/**
 * A results row as the dashboard and the details screen read it.
 */
public class DashboardSummary extends ResultEntity {
}
