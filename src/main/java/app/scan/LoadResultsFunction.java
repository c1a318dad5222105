package app.scan;

import app.database.query.PackageEntity;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * @brief loads package results up to the given status from the database, so as to determine
 * which packages need a rescan. On error the given packages are returned.
 */
public class LoadResultsFunction implements Function<List<PackageEntity>, Single<List<PackageEntity>>> {
	
	public final int maxStatus;
	
	public LoadResultsFunction(ScanRoutine scanRoutine, int maxStatus) {
		this.maxStatus = maxStatus;
	}
	
	@Override
	public Single<List<PackageEntity>> apply(List<PackageEntity> packageEntities) throws Exception {
		// packageEntities reach both the merger, which appends them to the stale entries, and the
		// fallback, which returns them alone on error.
		return ScanRoutine.database.packageDao().loadDashboardPairs(maxStatus)
				.subscribeOn(Schedulers.single())
				.flatMap(new StalePackageMerger(this, packageEntities))
				.onErrorResumeNext(new ErrorFallback(this, packageEntities));
	}
	
	
}
