/*
 * Compound view that inflates star_layout into itself. It keeps the three ImageViews rate1, rate2
 * and rate3 in public fields, so callers can set each star's image directly.
 */
package com.zenvodor.egambit.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvodor.egambit.home.R;

public class StarLayoutView extends LinearLayout {

    public ImageView rate1Image;
    public ImageView rate2Image;
    public ImageView rate3Image;

    public StarLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's children to this LinearLayout, which
        // lets the findViewById calls below find them.
        LinearLayout.inflate(getContext(), R.layout.star_layout, this);

        this.rate1Image = (ImageView) findViewById(R.id.rate1);
        this.rate2Image = (ImageView) findViewById(R.id.rate2);
        this.rate3Image = (ImageView) findViewById(R.id.rate3);
    }
}
