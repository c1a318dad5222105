package app.scan;

import app.database.query.PackageEntity;

import java.util.List;

/**
 * @brief a <i>call back</i>, which is applied to another callback in the event of an error.
 * Will return input packages, irrespective of the error
 */
public class ErrorFallback implements e.a.x.c_2<Throwable, e.a.p<List<PackageEntity>>> {
	
	public final List packages;
	
	public ErrorFallback(LoadResultsFunction loadResultsFunction, List packages) {
		this.packages = packages;
	}
	
	@Override
	public  e.a.p<List<PackageEntity>> a(Throwable throwable) throws Exception {
		return e.a.p.j(packages);
	}
}
