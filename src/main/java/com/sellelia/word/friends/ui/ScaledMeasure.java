/*
 * Scales sizes given for a design resolution (1080x1920 unless set otherwise) to the space a view
 * is actually measured with. loadAttributes reads the design size, fixed sizes and paddings from
 * XML. applyScaledPadding, called during measure, derives new measure specs and padding and stores
 * the specs. getLastWidthSpec and getLastHeightSpec return those specs, so they are read after it.
 */
package com.sellelia.word.friends.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.sellelia.word.friends.R;

public class ScaledMeasure {
    int designWidth;
    int designHeight;
    /**
     * Each side has one padding scaled by width and one scaled by height. applyScaledPadding keeps
     * the larger of the two.
     */
    int leftPadWidth;
    int rightPadWidth;
    int topPadHeight;
    int bottomPadHeight;
    int fixedWidth;
    int fixedHeight;
    int leftPadHeight;
    int rightPadHeight;
    int topPadWidth;
    int bottomPadWidth;
    /**
     * Specs produced by the last applyScaledPadding call. The owning view measures with these.
     */
    int lastWidthSpec;
    int lastHeightSpec;

    public void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ScaledMeasure, 0, 0);
        try {
            designWidth = a.getInt(R.styleable.ScaledMeasure_designWidth, 1080);
            designHeight = a.getInt(R.styleable.ScaledMeasure_designHeight, 1920);
            leftPadWidth = a.getInt(R.styleable.ScaledMeasure_leftPadWidth, 0);
            rightPadWidth = a.getInt(R.styleable.ScaledMeasure_rightPadWidth, 0);
            topPadHeight = a.getInt(R.styleable.ScaledMeasure_topPadHeight, 0);
            bottomPadHeight = a.getInt(R.styleable.ScaledMeasure_bottomPadHeight, 0);
            fixedWidth = a.getInt(R.styleable.ScaledMeasure_fixedWidth, 0);
            fixedHeight = a.getInt(R.styleable.ScaledMeasure_fixedHeight, 0);
            leftPadHeight = a.getInt(R.styleable.ScaledMeasure_leftPadHeight, 0);
            rightPadHeight = a.getInt(R.styleable.ScaledMeasure_rightPadHeight, 0);
            topPadWidth = a.getInt(R.styleable.ScaledMeasure_topPadWidth, 0);
            bottomPadWidth = a.getInt(R.styleable.ScaledMeasure_bottomPadWidth, 0);
        }catch (Exception e) {

        } finally {
            // recycle runs in finally, so the TypedArray is returned even when reading fails.
            a.recycle();
        }
    }
    public void applyScaledPadding(View view, int widthMeasureSpec, int heightMeasureSpec) {
        // Compares the incoming specs with the stored, possibly adjusted, specs. So this only
        // matches when no fixed size changed the specs last time. Then padding is left as it was.
        if(lastWidthSpec == widthMeasureSpec && lastHeightSpec == heightMeasureSpec) {
            lastWidthSpec = widthMeasureSpec;
            lastHeightSpec = heightMeasureSpec;
            return;
        }
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        if(fixedWidth > 0) {
            // Width follows the measured height, and the mode is kept. For example, fixedWidth
            // 540, height 1600 and design height 1920 give 540*1600/1920 = 450.
            w = fixedWidth*h/designHeight;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.getMode(widthMeasureSpec));
        }
        if(fixedHeight > 0) {
            // Uses w, which already reflects any fixed width. For example, fixedHeight 960, w 720
            // and design width 1080 give 640.
            h = fixedHeight*w/designWidth;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.getMode(heightMeasureSpec));
        }
        // For example, leftPadWidth 54 with w 720 gives 36, and leftPadHeight 0 gives 0, so the
        // left padding is 36. Integer division rounds down.
        int paddingLeft = Math.max(leftPadWidth*w/designWidth, leftPadHeight*h/designHeight);
        int paddingTop = Math.max(topPadHeight*h/designHeight, topPadWidth*w/designWidth);
        int paddingRight = Math.max(rightPadWidth*w/designWidth, rightPadHeight*h/designHeight);
        int paddingBottom = Math.max(bottomPadHeight*h/designHeight, bottomPadWidth*w/designWidth);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
    }

    public int getLastWidthSpec() {
        return lastWidthSpec;
    }

    public int getLastHeightSpec() {
        return lastHeightSpec;
    }
}
