/*
 * Shows the agreement step of the splash flow: two HTML agreement texts with tappable links, each
 * paired with a checkbox, and an agree button. An AgreeCheckListener on each box keeps the button
 * enabled only while both boxes are ticked. Pressing the button records the current EULA version
 * as accepted in shared preferences. It then swaps this fragment for SignInSplashFragment in the
 * activity's splash frame.
 */
package app.splash;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SplashActivity;

import app.core2.AppSettings;

public class AgreeSplashFragment extends Fragment {
    public Button agreeButton;
    public CheckBox termsCheckBox;
    public CheckBox vtCheckBox;
    public TextView termsMessage;
    public TextView vtMessage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached, because the fragment manager adds the
        // returned view to the container itself.
        final View v = inflater.inflate(R.layout.fragment_zenvodor_agree_splash, container, false);
        this.agreeButton = v.findViewById(R.id.agree_button);
        this.termsCheckBox = v.findViewById(R.id.zenvodor_checkbox);
        this.termsMessage = v.findViewById(R.id.zenvodor_message);
        this.vtCheckBox = v.findViewById(R.id.vt_checkbox);
        this.vtMessage = v.findViewById(R.id.vt_message);
        String termsEula = this.getString(R.string.splash_activity_zenvodor_agreement_description);
        // From API 24 the flag form of Html.fromHtml is used, and older releases use the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.termsMessage.setText(Html.fromHtml(termsEula, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.termsMessage.setText(Html.fromHtml(termsEula));
        }

        this.termsMessage.setLinksClickable(true);
        // LinkMovementMethod is what makes links in the rendered HTML respond to taps. Without it
        // they would show but do nothing.
        this.termsMessage.setMovementMethod(LinkMovementMethod.getInstance());
        String vtEula = this.getString(R.string.splash_activity_zenvodor_agreement_vt);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.vtMessage.setText(Html.fromHtml(vtEula, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.vtMessage.setText(Html.fromHtml(vtEula));
        }

        this.vtMessage.setLinksClickable(true);
        this.vtMessage.setMovementMethod(LinkMovementMethod.getInstance());
        this.termsCheckBox.setOnClickListener(new AgreeCheckListener(this));
        this.vtCheckBox.setOnClickListener(new AgreeCheckListener(this));
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences preferences = AppSettings.preferences;
                // The accepted version is copied from "eula_version", or from
                // AppSettings.defaultEulaVersion when that key is absent, so it records the
                // version that was current when the user agreed.
                preferences.edit().putString("accepted_eula_version", preferences.getString("eula_version", AppSettings.defaultEulaVersion)).apply();

                try {
                    // If the fragment is detached, getActivity() returns null and the
                    // getSupportFragmentManager call below throws NullPointerException, which is
                    // only logged, so the screen stays in place.
                    SplashActivity activity = (SplashActivity) AgreeSplashFragment.this.getActivity();
                    SignInSplashFragment signInFragment = new SignInSplashFragment();
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_splash, signInFragment);
                    transaction.commit();
                } catch (NullPointerException e) {
                    Log.e("AgreeSplashFragment", "onClick: getActivity is null: " + e);
                }
            }
        });
        return v;
    }
}
