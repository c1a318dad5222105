/*
 * Drives SplashActivity's agreement screen by clicks, then builds a second SplashActivity to check
 * that the agreement was stored.
 */
package com.zenvodor.egambit.home.jobs;

import android.widget.Button;
import android.widget.CheckBox;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The agreement needs both boxes, then leads to sign-in, and sticks for the next start. */
public class AgreementTest extends JobTest {

    @Test
    public void agreementSticks() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Button agree = splash.findViewById(R.id.agree_button);
        // The agree button starts disabled and stays disabled while only one of the two boxes is
        // checked.
        assertFalse(agree.isEnabled());
        ((CheckBox) splash.findViewById(R.id.zenvodor_checkbox)).performClick();
        assertFalse(agree.isEnabled());
        ((CheckBox) splash.findViewById(R.id.vt_checkbox)).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        // Idling runs what the click posted, so the sign-in view is in place before the check.
        ShadowLooper.idleMainLooper();
        assertNotNull(splash.findViewById(R.id.signInButton));

        // A fresh activity in the same test shares the stored state, so it leaves out the
        // agreement and shows sign-in at once.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(next.findViewById(R.id.agree_button));
        assertNotNull(next.findViewById(R.id.signInButton));
    }
}
