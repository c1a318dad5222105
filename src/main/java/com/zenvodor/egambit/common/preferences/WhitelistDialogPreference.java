package com.zenvodor.egambit.common.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import c.q.l;

/**
 * Dialog preference whose dialog content comes from the pref_dialog_whitelist layout.
 */
public class WhitelistDialogPreference extends DialogPreference {
    public WhitelistDialogPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.R = null;
    }

    @Override
    public void p(l holder) {
        super.p(holder);
        holder.u = false;
        holder.v = false;
    }

    public WhitelistDialogPreference(Context context) {
        // Goes through this class's own two-argument constructor, which then calls the superclass
        // with a style attribute of 0.
        this(context, null);
    }

    public WhitelistDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public WhitelistDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, defStyleAttr);
    }

    @Override
    public int J() {
        return com.zenvodor.egambit.home.R.layout.pref_dialog_whitelist;
    }
}
