/*
 * Edits a set of whitelist strings in a dialog. onBindDialogView copies the stored set into a
 * TreeSet, shows it through WhitelistAdapter and adds each trimmed, non-empty text that the add
 * button receives. The adapter and the dialog share that one set, so an addition shows after
 * notifyDataSetChanged. onDialogClosed writes the set back only on a positive result, so
 * cancelling drops every addition.
 */
package app.network.ui;

import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.scan.ScanSettings;
import app.scan.WhitelistAdapter;

import com.zenvodor.egambit.home.R;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Dialog of WhitelistDialogPreference: edits the package names (or prefixes ending in ".*") that
 * PackageAddedService stores without a scan. The set is saved only when the dialog is confirmed.
 */
public class WhitelistPreferences extends PreferenceDialogFragmentCompat {

    public Set<String> entries;
    public WhitelistAdapter adapter;

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Copying keeps the list sorted and free of duplicates, and leaves the set returned by
        // SharedPreferences unchanged, which Android requires; with nothing stored the copy starts
        // empty.
        entries = new TreeSet<>(ScanSettings.preferences.getStringSet(
                getString(R.string.settings_advanced_whitelist_set_key), new HashSet<>()));
        adapter = new WhitelistAdapter(entries);
        RecyclerView recyclerView = view.findViewById(R.id.whitelistRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        final EditText editText = view.findViewById(R.id.whitelistEditText);
        view.findViewById(R.id.whitelistAddButton).setOnClickListener(v -> {
            String entry = editText.getText().toString().trim();
            // Blank input such as "   " trims to empty and is ignored; adding an entry that
            // already exists leaves the set as it was.
            if (!entry.isEmpty()) {
                entries.add(entry);
                adapter.notifyDataSetChanged();
                editText.setText("");
            }
        });
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            ScanSettings.preferences.edit()
                    .putStringSet(getString(R.string.settings_advanced_whitelist_set_key), entries)
                    .apply();
        }
    }
}
