package app.scan;

import app.dashboard.DashboardPair;
import app.database.query.PackageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * @brief collects the packages whose last result is older than a day and appends the
 * given extra packages
 */
public class StalePackageMerger implements e.a.x.c_2<List<DashboardPair>, e.a.p<List<PackageEntity>>> {
	
	public final List extraPackages;
	
	public StalePackageMerger(LoadResultsFunction loadResultsFunction, List packages) {
		this.extraPackages = packages;
	}
	
	@Override
	public e.a.p<List<PackageEntity>> a(List<DashboardPair> dashboardPairs) throws Exception {
		List<PackageEntity> staleEntries = new ArrayList<>();
		for(DashboardPair pair : dashboardPairs){
			// A result counts as stale only when it is strictly older than one day, so one exactly
			// 86,400,000 ms old is left out.
			if(System.currentTimeMillis() - pair.summary.timestamp > TimeUnit.DAYS.toMillis(1)){
				staleEntries.add(pair.packageEntry);
			}
		}
		staleEntries.size();
		// The extra packages are appended without removing duplicates, so a package that is also
		// stale appears twice.
		staleEntries.addAll(extraPackages);
		return e.a.p.j(staleEntries);
	}
}
