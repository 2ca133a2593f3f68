/*
 * FrameLayout that can limit its children's drawing to a rectangle in its own coordinates. Until
 * setClipRect is first called, children draw without clipping.
 */
package com.sellelia.word.friends.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipLayout extends FrameLayout {
    Rect clipRect;
    public ClipLayout(Context context) {
        this(context, null);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setClipRect(int left, int top, int right, int bottom) {
        if(clipRect == null) {
            clipRect = new Rect();
        }
        // Reuses one Rect. invalidate makes the new bounds apply on the next draw.
        clipRect.set(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The save and restore calls bracket the clip, so it covers only the children and does not
        // carry over to later drawing on the same canvas.
        canvas.save();
        if(clipRect != null) {
            canvas.clipRect(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
