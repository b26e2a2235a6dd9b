/*
 * A LinearLayout that paints itself with a rectangular GradientDrawable. The drawable's fill color
 * and corner radius come from two fields, and the whole drawable is rebuilt whenever either setter
 * changes one of them.
 */
package com.example.iosprogressbarforandroid;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

class BackgroundLayout extends LinearLayout {

    private float mCornerRadius;

    private int mBackgroundColor;

    public BackgroundLayout(Context context) {
        super(context);
        init();
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // At construction, mCornerRadius still holds its default 0, so the first background has
        // the resource color and square corners. This color is not stored in mBackgroundColor.
        initBackground(getContext().getResources().getColor(R.color.kprogresshud_default_color), mCornerRadius);
    }
    private void initBackground(int backgroundColor, float radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(backgroundColor);
        gd.setCornerRadius(radius);
        this.setBackground(gd);
    }
    public void setCornerRadius(float cornerRadius) {
        // The argument goes through Helper.dpToPixel before it is stored, so the field and the
        // drawable hold the converted value. The drawable is rebuilt with whatever
        // mBackgroundColor currently holds.
        mCornerRadius = Helper.dpToPixel(cornerRadius,getContext());
        initBackground(mBackgroundColor, mCornerRadius);
    }

    public void setBaseColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        // The drawable is rebuilt with the stored radius, so a radius set earlier is kept.
        initBackground(mBackgroundColor, mCornerRadius);
    }
}
