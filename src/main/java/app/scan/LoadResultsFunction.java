package app.scan;

import app.database.query.PackageEntity;

import java.util.List;

/**
 * @brief loads package results up to the given status from the database, so as to determine
 * which packages need a rescan. On error the given packages are returned.
 */
public class LoadResultsFunction implements e.a.x.c_2<List<PackageEntity>, e.a.p<List<PackageEntity>>> {
	
	public final int maxStatus;
	
	public LoadResultsFunction(ScanRoutine scanRoutine, int maxStatus) {
		this.maxStatus = maxStatus;
	}
	
	@Override
	public e.a.p<List<PackageEntity>> a(List<PackageEntity> packageEntities) throws Exception {
		// packageEntities reach both the merger, which appends them to the stale entries, and the
		// fallback, which returns them alone on error.
		return ScanRoutine.database.packageDao().loadDashboardPairs(maxStatus)
				.p(e.a.z.a.a_4)
				.g(new StalePackageMerger(this, packageEntities))
				.l(new ErrorFallback(this, packageEntities));
	}
	
	
}
