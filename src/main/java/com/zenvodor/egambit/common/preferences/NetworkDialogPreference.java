/*
 * Preference row that opens a dialog built from the pref_dialog_network layout. It is drawn with
 * no divider above or below. The public networkMode and networkType fields are not read or written
 * in this class; they are left for whatever code fills the dialog.
 */
package com.zenvodor.egambit.common.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import androidx.preference.PreferenceViewHolder;

public class NetworkDialogPreference extends DialogPreference {

    public int networkMode;
    public int networkType;

    public NetworkDialogPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Only this constructor turns persistence off. The other three call a super constructor
        // directly, so instances made through them keep DialogPreference's default setting.
        setPersistent(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Dividers are suppressed on both sides so the row sits flush with its neighbours.
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
    }

    public NetworkDialogPreference(Context context) {
        super(context, null);
    }

    public NetworkDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NetworkDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // The style attribute is passed both as defStyleAttr and as defStyleRes.
        super(context, attrs, defStyleAttr, defStyleAttr);
    }

    @Override
    public int getDialogLayoutResource() {
        return com.zenvodor.egambit.home.R.layout.pref_dialog_network;
    }
}
