/*
 * Builds the list of packages to rescan from loaded dashboard pairs: each pair whose summary
 * timestamp lies more than one day before now contributes its package, then the extra packages
 * given at construction are appended.
 */
package app.scan;

import app.dashboard.DashboardPair;
import app.database.query.PackageEntity;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * @brief collects the packages whose last result is older than a day and appends the
 * given extra packages
 */
public class StalePackageMerger implements Function<List<DashboardPair>, Single<List<PackageEntity>>> {
	
	public final List extraPackages;
	
	public StalePackageMerger(LoadResultsFunction loadResultsFunction, List packages) {
		this.extraPackages = packages;
	}
	
	@Override
	public Single<List<PackageEntity>> apply(List<DashboardPair> dashboardPairs) throws Exception {
		List<PackageEntity> staleEntries = new ArrayList<>();
		for(DashboardPair pair : dashboardPairs){
			// Strictly older than 24 hours; a summary exactly one day old is kept out.
			if(System.currentTimeMillis() - pair.summary.timestamp > TimeUnit.DAYS.toMillis(1)){
				staleEntries.add(pair.packageEntry);
			}
		}
		staleEntries.size();
		// Not deduplicated, so a package that is both stale and extra appears twice.
		staleEntries.addAll(extraPackages);
		return Single.just(staleEntries);
	}
}
