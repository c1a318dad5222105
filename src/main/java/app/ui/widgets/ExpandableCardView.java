/*
 * A CardView with a clickable title row and an optional body. Once setBodyView supplies the body,
 * it starts hidden, and each title click switches it between GONE and VISIBLE and swaps the state
 * arrow to match. The click listener and setBodyView share the bodyView field, so title clicks do
 * nothing until it is set. On attach the card sets its own margins and content padding, with dp
 * values turned into pixels by dpToPx.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.zenvodor.egambit.home.R;

/**
 * Card whose body view is shown or hidden by clicking its title.
 */
public class ExpandableCardView extends CardView {
    public View titleView = null;
    /**
     * Null until setBodyView runs; the click listener checks it before touching the body.
     */
    public View bodyView = null;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The cast needs the parent to supply MarginLayoutParams; margins become 4dp on every
        // side, then the bottom is overridden to 16dp.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        int marginPx = dpToPx(4);
        params.setMargins(marginPx, marginPx, marginPx, marginPx);
        params.bottomMargin = dpToPx(16);
        int paddingPx = dpToPx(8);
        // content padding of the card, then let the card apply it
        setContentPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        // Assigning the params again makes the parent lay the card out with the new margins.
        setLayoutParams(params);
    }


    public ExpandableCardView(Context context, String title) {
        super(context);
        inflate(context, R.layout.custom_cardview, this);

        titleView = findViewById(R.id.cardview_title);
        titleView.setFocusable(true);

        TextView tv = titleView.findViewById(R.id.title);
        tv.setText(title);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden body takes the first branch and expands under the 'less' arrow; a
                // visible body collapses under the 'more' arrow.
                if ((bodyView == null) || (bodyView.getVisibility() == View.GONE)) {
                    if (bodyView != null) {
                        Drawable less = ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_less_black_24dp);
                        ImageView iv = titleView.findViewById(R.id.state);
                        iv.setImageDrawable(less);
                        bodyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (bodyView != null) {
                        Drawable more = ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_more_black_24dp);
                        ImageView iv = titleView.findViewById(R.id.state);
                        iv.setImageDrawable(more);
                        bodyView.setVisibility(View.GONE);
                    }
                }
            }
        });

        titleView.setSelected(true);
    }


    public final int dpToPx(int dp)
    {
        // Scales by display density and truncates toward zero; at density 1.5, dpToPx(4) gives 6,
        // dpToPx(8) gives 12 and dpToPx(16) gives 24.
        return (int)
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        getResources().getDisplayMetrics());
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }


    public void setBodyView(View view) {
        bodyView = view;
        // Each call appends another child to the layout, and only the latest view is toggled by
        // the title; the body starts hidden to match the collapsed arrow.
        bodyView.setVisibility(View.GONE);
        bodyView.setPadding(0, dpToPx(8), 0, 0);

        LinearLayout ll = findViewById(R.id.layout);
        ll.addView(bodyView);
    }


    @Override
    public void setOnKeyListener(View.OnKeyListener key) {
        // Key listeners go to the focusable title instead of the card.
        titleView.setOnKeyListener(key);
    }
}
