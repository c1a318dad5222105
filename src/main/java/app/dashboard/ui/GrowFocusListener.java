/*
 * Plays a grow animation on a view when it gains focus and a reverse animation when it loses
 * focus.
 */
package app.dashboard.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.zenvodor.egambit.home.R;

public class GrowFocusListener implements View.OnFocusChangeListener {

    public final ScanActivity activity;

    public GrowFocusListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Context context;
        int animationId;
        if (hasFocus) {
            context = activity.getApplicationContext();
            animationId = R.anim.grow_140;
        } else {
            context = activity.getApplicationContext();
            animationId = R.anim.grow140_out;
        }
        // A new Animation is loaded on every focus change, so a view that loses focus
        // mid-animation has the running animation replaced by the other one.
        view.startAnimation(AnimationUtils.loadAnimation(context, animationId));
    }
}
