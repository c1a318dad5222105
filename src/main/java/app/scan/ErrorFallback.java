package app.scan;

import app.database.query.PackageEntity;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * @brief a <i>call back</i>, which is applied to another callback in the event of an error.
 * Will return input packages, irrespective of the error
 */
public class ErrorFallback implements Function<Throwable, Single<List<PackageEntity>>> {
	
	public final List packages;
	
	public ErrorFallback(LoadResultsFunction loadResultsFunction, List packages) {
		this.packages = packages;
	}
	
	@Override
	public  Single<List<PackageEntity>> apply(Throwable throwable) throws Exception {
		return Single.just(packages);
	}
}
