/*
 * Resets the progress bar before a sync: the maximum is set to max, which ResultHandler computes
 * as installed plus stored package counts, progress is zeroed and the fetching text is shown.
 */
package app.splash;

import com.zenvodor.egambit.home.R;

import io.reactivex.functions.Action;

public class ProgressMaxRunnable implements Action {
    public final int max;
    public final ResultHandler task;

    public ProgressMaxRunnable(ResultHandler resultHandler, int max) {
        this.task = resultHandler;
        this.max = max;
    }

    @Override
    public void run() {
        this.task.task.progressBar.setMax(this.max);
        this.task.task.progressBar.setProgress(0);
        this.task.task.packageNameView.setText(this.task.task.splash.getString(R.string.splash_activity_fetching_description));
    }
}
