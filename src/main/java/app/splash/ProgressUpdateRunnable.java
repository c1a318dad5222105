package app.splash;

public class ProgressUpdateRunnable implements e.a.x.a {
    public final int progress;
    public final ResultHandler task;

    public ProgressUpdateRunnable(ResultHandler resultHandler, int i) {
        this.task = resultHandler;
        this.progress = i;
    }

    @Override
    public void run() {
        // progress is packageIdx + dbItemIdx from ResultHandler, on the scale set by
        // ProgressMaxRunnable.
        this.task.task.progressBar.setProgress(this.progress);
    }
}
