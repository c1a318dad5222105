/*
 * Marks the focused view with a 10-pixel start padding and a background color, and removes both
 * when focus leaves.
 */
package app.dashboard.ui;

import android.os.Build;
import android.view.View;

import com.zenvodor.egambit.common.activities.PackageActivity;

public class PaddingFocusListener implements View.OnFocusChangeListener {

    public PaddingFocusListener(PackageActivity activity) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // setPaddingRelative exists from API 17 (JELLY_BEAN_MR1) and puts the padding on the start
        // side, which is the right side in right-to-left layouts; older versions pad the left side
        // instead.
        int currentApiVersion = Build.VERSION.SDK_INT;

        if (hasFocus) {
            if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view.setPaddingRelative(10, 0, 0, 0);
            } else {
                view.setPadding(10, 0, 0, 0);
            }
            view.setBackgroundColor(0x10101010);
        } else {
            if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
               view.setPaddingRelative(0, 0, 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }
            view.setBackgroundColor(0);
        }
    }
}
