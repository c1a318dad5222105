/*
 * Drives three flows on one settings activity. The system-apps checkbox changes only when its
 * warning is agreed to. The network dialog writes its spinners and size fields to preferences as
 * policy names and longs. The whitelist dialog lists the stored set, deletes and adds entries, and
 * saves on its positive button. dialog() idles the main looper so the latest dialog is showing
 * before it is read, and button() checks a button's label before clicking it.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SettingsActivity;

import app.network.NetworkHelper;
import app.splash.SettingsFragment;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** System apps only after the warning is agreed; the network and whitelist dialogs store what they show. */
public class SettingsTest extends JobTest {

    @Test
    public void settingsAndDialogsStoreChoices() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String whitelistKey = app.getString(R.string.settings_advanced_whitelist_set_key);
        // The whitelist is seeded before the activity is built, so the dialog opens with these two
        // entries exactly as stored.
        preferences.edit().putStringSet(whitelistKey, new HashSet<>(Arrays.asList("com.old.app", "com.vendor.*"))).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);

        CheckBoxPreference systemApps = settings.findPreference("analyse_system_apps");
        systemApps.performClick();
        // The click only opens the warning; the box stays unchecked until a button is chosen.
        assertFalse(systemApps.isChecked());
        button(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel));
        // Cancel leaves the box unchecked.
        assertFalse(systemApps.isChecked());
        systemApps.performClick();
        button(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.agree));
        assertTrue(systemApps.isChecked());
        // The agreed choice also reaches NetworkHelper, not only the preference.
        assertTrue(NetworkHelper.isAnalyseSystemApps());

        settings.findPreference("network").performClick();
        AlertDialog network = dialog();
        // 4194304 is the metered size the dialog shows before any edit.
        assertEquals("4194304", ((EditText) network.findViewById(R.id.meteredSmall)).getText().toString());
        ((Spinner) network.findViewById(R.id.meteredPolicy)).setSelection(2);
        ((Spinner) network.findViewById(R.id.unmeteredPolicy)).setSelection(1);
        ((EditText) network.findViewById(R.id.meteredSmall)).setText("1000");
        ((EditText) network.findViewById(R.id.unmeteredSmall)).setText("2000");
        network.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Spinner positions are stored as names: metered position 2 is saved as CELL_RULES and
        // unmetered position 1 as DENY.
        assertEquals("CELL_RULES", preferences.getString("metered_policy", null));
        assertEquals("DENY", preferences.getString("unmetered_policy", null));
        // The typed text is stored as a long, so typing "1000" gives 1000L.
        assertEquals(1000L, preferences.getLong("metered_small", 0));
        assertEquals(2000L, preferences.getLong("unmetered_small", 0));

        settings.findPreference("whitelist").performClick();
        AlertDialog whitelist = dialog();
        RecyclerView entries = whitelist.findViewById(R.id.whitelistRecyclerView);
        // The list fills in after the dialog is shown, so the test waits for both rows.
        await(() -> entries.getChildCount() == 2);
        assertEquals("com.old.app\ncom.vendor.*\n", texts(entries));
        // Deleting row 0 removes com.old.app, the first entry listed above.
        entries.getChildAt(0).findViewById(R.id.deleteImageView).performClick();
        ((EditText) whitelist.findViewById(R.id.whitelistEditText)).setText(" com.example.trusted ");
        whitelist.findViewById(R.id.whitelistAddButton).performClick();
        // Two rows again: one was deleted and one was added.
        await(() -> entries.getChildCount() == 2);
        whitelist.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The padded input is saved as com.example.trusted, so adding trims the spaces. The set is
        // written only when the positive button is pressed.
        assertEquals(new HashSet<>(Arrays.asList("com.example.trusted", "com.vendor.*")), preferences.getStringSet(whitelistKey, null));
    }

    private static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The label check confirms the intended dialog is the one getLatestDialog returned before it
     * is clicked.
     */
    private static void button(int which, String label) {
        AlertDialog dialog = dialog();
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // Idles after the click so its effect on the preference is visible to the next assertion.
        ShadowLooper.idleMainLooper();
    }
}
