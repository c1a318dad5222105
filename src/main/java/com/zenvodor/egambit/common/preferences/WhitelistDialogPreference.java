/*
 * Preference row that opens a dialog built from the pref_dialog_whitelist layout. It is drawn with
 * no divider above or below.
 */
package com.zenvodor.egambit.common.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import androidx.preference.PreferenceViewHolder;

public class WhitelistDialogPreference extends DialogPreference {
    public WhitelistDialogPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // A null negative button text leaves the dialog without a negative button, so only the
        // positive button is offered.
        setNegativeButtonText((CharSequence) null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
    }

    public WhitelistDialogPreference(Context context) {
        // This goes through the two-argument constructor, which calls DialogPreference directly.
        // So the negative button text is not cleared for instances built this way.
        this(context, null);
    }

    public WhitelistDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public WhitelistDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // The style attribute is passed both as defStyleAttr and as defStyleRes.
        super(context, attrs, defStyleAttr, defStyleAttr);
    }

    @Override
    public int getDialogLayoutResource() {
        return com.zenvodor.egambit.home.R.layout.pref_dialog_whitelist;
    }
}
