package app.splash;

public class IllegalStateFilter implements e.a.x.d_2 {
	/**
	 * Matches IllegalStateException errors.
	 */
    @Override
    public boolean a(Object error) {
        // Only an IllegalStateException lets the retry in ResultHandler run the progress setup
        // again.
        boolean x = error instanceof IllegalStateException;
        return x;
    }

    /**
     * The handler argument is not kept.
     */
    public IllegalStateFilter(ResultHandler resultHandler) {
    }
}
