/*
 * Prepares the progress bar for a first import on the main thread: the maximum is set to the
 * installed package count, progress is zeroed and the fetching text is shown.
 */
package app.splash;

import com.zenvodor.egambit.home.R;

import io.reactivex.functions.Action;

public class ProgressInitRunnable implements Action {
    public final LoadPackagesFunction task;

    public ProgressInitRunnable(LoadPackagesFunction loadPackagesFunction) {
        this.task = loadPackagesFunction;
    }

    @Override
    public void run() {
        this.task.progressBar.setMax(this.task.splash.packages.size());
        this.task.progressBar.setProgress(0);
        this.task.packageNameView.setText(this.task.splash.getString(R.string.splash_activity_fetching_description));
    }
}
