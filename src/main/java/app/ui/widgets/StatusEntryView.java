/*
 * A row with a title, an optional description and an icon for a three-state safety value: null
 * means unknown, true safe and false warning. Both constructors set the fields and then call init,
 * which inflates the layout, fills the views and makes the row clickable. Later setters change a
 * field and refresh only the matching view part. statusApplied lets setSafety skip a repeat call
 * with the same value.
 */
package app.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.zenvodor.egambit.home.R;

/**
 * Provides a view showing a title and a icon showing the global
 * "safetiness" of the application.
 */
public class StatusEntryView extends LinearLayout {
    public String title;
    public String description;
    public Boolean safety = null; // null -> unknown status
    /**
     * Stays false until updateStatusIcon reaches its end, and also when the drawable lookup
     * returns null.
     */
    public boolean statusApplied;

    public OnClickListener clickListener = null;


    public StatusEntryView(final Context context, final String title) {
        super(context);

        this.title = title;

        // Safety and description stay null, so the row starts with the unknown icon and no
        // description line.
        init();
    }


    public StatusEntryView(final Context context, final String title, final String description,
                           final boolean safety, final OnClickListener clickListener) {
        super(context);

        this.title = title;
        this.description = description;
        this.clickListener = clickListener;
        // The boolean is boxed here, so this constructor never yields the unknown state.
        this.safety = safety;

        init();
    }


    public final void init() {

        inflate(getContext(), R.layout.entry_global_security, this);

        TextView titleView = (TextView) findViewById(R.id.title);
        TextView descriptionView = (TextView) findViewById(R.id.description);
        titleView.setText(title);

        // The fields must be set before init runs, since it reads title, safety, description and
        // clickListener only once.
        updateStatusIcon();

        if (description == null) {
            descriptionView.setVisibility(View.GONE);
        } else {
            updateDescription();
        }

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // In the constructor the view has no parent yet, so getRootView returns this view, and the
        // press background, focus and listener land on the row itself.
        this.getRootView().setBackgroundResource(outValue.resourceId);
        this.getRootView().setFocusable(true);

        this.getRootView().setOnClickListener(clickListener);
    }



    public final void updateDescription() {
        TextView descriptionView = (TextView) findViewById(R.id.description);
        if (description == null) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
        invalidate();
    }



    /**
     * Changes the status icon to the current status of the application.
     */
    public final void updateStatusIcon() {
        Resources res = getContext().getResources();
        Drawable icon = null;
        ImageView statusView = (ImageView) findViewById(R.id.status);

        // Each branch tints its icon with SRC_IN, which keeps the drawable's shape and replaces
        // its colour: null gives the build icon in the unknown colour, true the verified icon in
        // the safe colour, false the error icon in the warning colour.
        if (safety == null) {
            icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_build_black_24dp);
            // A missing drawable returns early, leaving the old icon and statusApplied unchanged.
            if (icon == null) {
                return;
            }
            icon.setColorFilter(ResourcesCompat.getColor(res, R.color.colorStatusUnknown, null), PorterDuff.Mode.SRC_IN);
        } else {

            if (safety) {
                icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_verified_user_black_24dp);
                if (icon == null) {
                    return;
                }
                icon.setColorFilter(ResourcesCompat.getColor(res, R.color.colorStatusSafe, null), PorterDuff.Mode.SRC_IN);
            } else {
                icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_error_black_24dp);
                if (icon == null) {
                    return;
                }
                icon.setColorFilter(ResourcesCompat.getColor(res, R.color.colorStatusWarning, null), PorterDuff.Mode.SRC_IN);
            }
        }

        statusView.setImageDrawable(icon);

        this.statusApplied = true;
        invalidate();
    }


    public void setDescription(String description) {
        // Only equal non-null text is skipped; null always passes, so setDescription(null) hides
        // the line again even if it is already hidden.
        if ((description != null) && description.equals(this.description)) {
            return;
        }
        this.description = description;

        updateDescription();
    }


    public synchronized void setSafety(boolean newSafety) {
        // Skips only when a known safety equals the new one and an icon was drawn; e.g. a row
        // built with true ignores setSafety(true), while a row from the one-argument constructor
        // redraws on its first call, since safety starts null.
        if ((this.safety != null)
                && (this.safety == newSafety)
                && statusApplied) {
            return;
        }
        this.safety = newSafety;

        updateStatusIcon();
    }
}
