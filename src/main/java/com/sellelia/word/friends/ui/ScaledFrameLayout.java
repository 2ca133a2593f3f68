/*
 * FrameLayout that lets ScaledMeasure resize its measure specs and set its padding from
 * design-size attributes before the normal FrameLayout measuring runs.
 */
package com.sellelia.word.friends.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScaledFrameLayout extends FrameLayout {
    ScaledMeasure scaledMeasure = new ScaledMeasure();
    public ScaledFrameLayout(Context context) {
        this(context, null);
    }

    public ScaledFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read only once here, so the scaling rules stay fixed for the view's
        // lifetime.
        scaledMeasure.loadAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        scaledMeasure.applyScaledPadding(this, widthMeasureSpec, heightMeasureSpec);
        // Measures with the specs ScaledMeasure stored. These differ from the incoming specs when
        // a fixed width or height is set.
        super.onMeasure(scaledMeasure.getLastWidthSpec(), scaledMeasure.getLastHeightSpec());
    }
}
