package app.scan;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Animates a progress bar from one value to another;
 * the bar is reset to 0 when the maximum is reached.
 */

public class ProgressAnimation extends Animation
{

    public ProgressBar progressBar;

    public float from;
    public float to;

    public ProgressAnimation(ProgressBar progressBar, float from, float to)
    {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t)
    {
        super.applyTransformation(interpolatedTime, t);
        // Example: from 20 to 100 at time 0.5 gives 60. The cast truncates, so only a value that
        // reaches the maximum exactly resets the bar to 0.
        float value = from + (to - from) * interpolatedTime;
        if ((int) value == progressBar.getMax())
        {
            progressBar.setProgress(0);
        }
        else
        {
            progressBar.setProgress((int) value);
        }
    }
}
