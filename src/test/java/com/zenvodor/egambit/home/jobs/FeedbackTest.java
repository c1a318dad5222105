/*
 * Signs in so that credentials exist, opens SettingsActivity and clicks the "mailto" preference.
 * It then unpacks the started chooser and checks its title, the wrapped SENDTO intent's mailto
 * address and the UUID line in the body.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.Intent;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SettingsActivity;

import app.core2.AgentManager;
import app.splash.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback entry offers the mail apps a message to the feedback address with the session UUID. */
public class FeedbackTest extends JobTest {

    @Test
    public void feedbackOpensMailChooser() throws Exception {
        signIn();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The SettingsFragment is taken as the first fragment in the activity's manager; any other
        // fragment at index 0 would break the cast.
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        settings.findPreference("mailto").performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.feedback_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.feedback_address), mail.getData().getSchemeSpecificPart());
        String uuid = AgentManager.getInstance().getCredentials().uuidV4;
        // The body doubles as the assertion message, so a failure prints it; the UUID comes from
        // AgentManager's credentials after signIn, and the line must end with a newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("UUID: " + uuid + "\n"));
    }
}
