/*
 * Makes the test backend refuse one ID token, accepts the EULA, starts the splash and taps the
 * sign-in button. It feeds the sign-in result back with that token, then checks that the splash
 * shows the server's message and returns to its idle state. The splash must end up with no
 * credentials and no next screen.
 */
package com.zenvodor.egambit.home.jobs;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SplashActivity;

import app.core2.AgentManager;
import signin.GoogleSignInStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sign-in the backend refuses (409) toasts the server's message and lets the user try again. */
public class SignInRefusedTest extends JobTest {

    @Test
    public void refusedSignInShowsServerMessage() throws Exception {
        backend.refuse("refused-id-token");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("accepted_eula_version", "1.0").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View button = splash.findViewById(R.id.signInButton);
        ((ViewGroup) button).getChildAt(0).performClick();
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        // receiveResult delivers RESULT_OK to the splash for the sign-in intent, and
        // GoogleSignInStandIn.answer builds its data around the refused token.
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInStandIn.answer(signIn, "refused-id-token"));

        // The expected text is the backend's message, not one of the app's string resources.
        await(() -> "This account can't sign in".equals(ShadowToast.getTextOfLatestToast()));
        // The button is enabled again and the progress bar hidden, so a second attempt is
        // possible.
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
        assertFalse(AgentManager.getInstance().getCredentials().isValid());
        // The sign-in intent was already taken above, so null here means nothing else was
        // launched.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
