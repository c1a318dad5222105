/*
 * Starts a stored animation on a stored view each time it receives a positive count, acting as an
 * RxJava Consumer whose view and animation are fixed at construction.
 */
package app.dashboard.ui;

import android.view.View;
import android.view.animation.Animation;

import io.reactivex.functions.Consumer;

public class AnimateOnPositive implements Consumer {

    public final View targetView;

    public final Animation fadeAnimation;

    @Override
    public void accept(Object value) {
        Integer count = (Integer) value;
        count.toString();

        // Zero or negative counts leave the view untouched, and a value that is not an Integer
        // fails the cast with ClassCastException.
        if (count > 0) {
            targetView.startAnimation(fadeAnimation);
        }
    }

    public AnimateOnPositive(ScanActivity activity, View targetView, Animation fadeAnimation) {
        this.targetView = targetView;
        this.fadeAnimation = fadeAnimation;
    }
}
