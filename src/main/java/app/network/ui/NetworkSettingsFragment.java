/*
 * Loads four stored settings into the dialog views when it binds and writes them back in one
 * editor batch, only when the dialog closes positively. Policies are stored under the enum
 * constant's name but shown by ordinal, so spinner row i always stands for
 * SendPolicy.Mode.values()[i].
 */
package app.network.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.preference.PreferenceDialogFragmentCompat;

import app.core.base.common.policy.SendPolicy;
import app.core.settings.PolicyPreferences;
import app.scan.ScanSettings;

import com.zenvodor.egambit.home.R;

/**
 * Dialog of NetworkDialogPreference: the upload policy and the small-file limit (bytes) for
 * metered and unmetered networks, as ScanRoutine.checkNetworkLimit reads them. The spinner rows
 * follow the order of SendPolicy.Mode; the values are saved only when the dialog is confirmed.
 */
public class NetworkSettingsFragment extends PreferenceDialogFragmentCompat {

    public Spinner meteredPolicy, unmeteredPolicy;
    public EditText meteredSmall, unmeteredSmall;

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        meteredPolicy = view.findViewById(R.id.meteredPolicy);
        unmeteredPolicy = view.findViewById(R.id.unmeteredPolicy);
        meteredSmall = view.findViewById(R.id.meteredSmall);
        unmeteredSmall = view.findViewById(R.id.unmeteredSmall);

        // The stored mode's ordinal picks the spinner row, with the ScanSettings default passed in
        // for a missing value; reordering the enum without reordering the spinner entries would
        // show the wrong mode.
        meteredPolicy.setSelection(PolicyPreferences.getPolicy("metered_policy", ScanSettings.defaultMeteredPolicy).policy.ordinal());
        unmeteredPolicy.setSelection(PolicyPreferences.getPolicy("unmetered_policy", ScanSettings.defaultUnmeteredPolicy).policy.ordinal());
        // Sizes are shown as plain decimal strings, so the user edits raw byte counts.
        meteredSmall.setText(String.valueOf(ScanSettings.preferences.getLong("metered_small", ScanSettings.defaultMeteredSmall)));
        unmeteredSmall.setText(String.valueOf(ScanSettings.preferences.getLong("unmetered_small", ScanSettings.defaultUnmeteredSmall)));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The selected positions are mapped back through SendPolicy.Mode.values() and stored
            // under the constant's name.
            SharedPreferences.Editor editor = ScanSettings.preferences.edit()
                    .putString("metered_policy", SendPolicy.Mode.values()[meteredPolicy.getSelectedItemPosition()].name())
                    .putString("unmetered_policy", SendPolicy.Mode.values()[unmeteredPolicy.getSelectedItemPosition()].name());
            // Each size is parsed on its own, so a bad metered entry does not stop the unmetered
            // one from being saved.
            putSize(editor, "metered_small", meteredSmall);
            putSize(editor, "unmetered_small", unmeteredSmall);
            // apply commits the whole batch to memory at once and writes it to disk in the
            // background.
            editor.apply();
        }
    }

    /**
     * A field that does not hold a number leaves the stored size as it is.
     */
    public static void putSize(SharedPreferences.Editor editor, String key, EditText field) {
        try {
            // Long.parseLong rejects text such as 12k, an empty field or a value past
            // Long.MAX_VALUE, and the catch then skips the put; a negative number such as -5
            // parses and is stored.
            editor.putLong(key, Long.parseLong(field.getText().toString()));
        } catch (NumberFormatException e) {
        }
    }
}
