/*
 * Sets the progress bar to one fixed value; ResultHandler posts one per merge step, holding the
 * sum of both list indexes.
 */
package app.splash;

import io.reactivex.functions.Action;

public class ProgressUpdateRunnable implements Action {
    public final int progress;
    public final ResultHandler task;

    public ProgressUpdateRunnable(ResultHandler resultHandler, int progress) {
        this.task = resultHandler;
        this.progress = progress;
    }

    @Override
    public void run() {
        this.task.task.progressBar.setProgress(this.progress);
    }
}
