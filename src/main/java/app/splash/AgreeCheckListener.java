/*
 * Enables the fragment's agree button only while both of its checkboxes are ticked, and re-checks
 * this on each click of either box.
 */
package app.splash;

import android.view.View;
import android.widget.Button;

public class AgreeCheckListener implements View.OnClickListener {
    public final AgreeSplashFragment agreeFragment;

    public AgreeCheckListener(AgreeSplashFragment agreeFragment) {
        this.agreeFragment = agreeFragment;
    }

    @Override
    public void onClick(View view) {
        Button agreeButton = this.agreeFragment.agreeButton;
        // Unticking either box disables the button again.
        boolean enable = this.agreeFragment.termsCheckBox.isChecked() && this.agreeFragment.vtCheckBox.isChecked();
        agreeButton.setEnabled(enable);
    }
}
