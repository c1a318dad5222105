/*
 * Accepts the EULA, starts the splash, taps the sign-in button and returns a successful sign-in
 * result, then waits until the splash starts its next activity. That activity must be
 * MainActivity. The splash must be finishing, the credentials must be valid, and there must be
 * exactly one network_params_update_wkr entry.
 */
package com.zenvodor.egambit.home.jobs;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;
import com.zenvodor.egambit.home.activities.SplashActivity;

import app.core2.AgentManager;
import signin.GoogleSignInStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Google account is exchanged for a backend session, the packages are imported, the main screen opens. */
public class SignInTest extends JobTest {

    @Test
    public void signInOpensMainScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("accepted_eula_version", "1.0").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((ViewGroup) splash.findViewById(R.id.signInButton)).getChildAt(0).performClick();
        // The first started intent is the sign-in request. Taking it here means the intent peeked
        // below is the screen opened after sign-in.
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInStandIn.answer(signIn));

        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AgentManager.getInstance().getCredentials().isValid());
        // Exactly one entry is expected, so enqueuing this work twice during sign-in fails the
        // test.
        assertEquals(1, work("network_params_update_wkr").size());
    }
}
