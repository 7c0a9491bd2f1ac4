/*
 * Lays out every visible child inside one box whose position and size are percentages of this
 * view, and centers each child in that box. setPosition stores the four percentages, onMeasure
 * limits children to the box size, and onLayout places them.
 */
package com.valdario.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SMPercentFrameLayout extends ViewGroup
{
    private int xPercent = 0;
    private int yPercent = 0;
    private int widthPercent = 100;
    private int heightPercent = 100;

    public SMPercentFrameLayout(Context context) {
        super (context);
    }

    public SMPercentFrameLayout(Context context, AttributeSet attributeSet) {
        super (context, attributeSet);
    }

    public SMPercentFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super (context, attributeSet, defStyleAttr);
    }

    /**
     * The values are read only during the next measure and layout passes.
     */
    public void setPosition( int xPercent, int yPercent, int widthPercent, int heightPercent ){
        this.xPercent = xPercent;
        this.yPercent = yPercent;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size that the parent gives. Integer.MAX_VALUE is used only when the spec is
        // UNSPECIFIED.
        int viewWidth = getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
        int viewHeight = getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));

        // Children may be at most the box size. For example, 800 px wide at 50 percent gives
        // AT_MOST 400.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth * widthPercent / 100, MeasureSpec.AT_MOST);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight * heightPercent / 100, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = r - l;
        int viewHeight = b - t;

        int childWidthSize = viewWidth * widthPercent / 100;
        int childHeightSize = viewHeight * heightPercent / 100;

        // The box origin, in this view's own coordinates as children are laid out. For example,
        // 1000 px wide at x 10 percent puts it 100 px from the left edge.
        l = viewWidth * xPercent / 100;
        t = viewHeight * yPercent / 100;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                int cActualWidth = child.getMeasuredWidth();
                int cActualHeight = child.getMeasuredHeight();

                // Centers the child in the box, and integer division drops the odd pixel. For
                // example, a box of 500 with a child of 300 gives cl = l + 100.
                int cl = l + (childWidthSize - cActualWidth) / 2;
                int ct = t + (childHeightSize - cActualHeight) / 2;

                child.layout(cl, ct, cl + cActualWidth, ct + cActualHeight);
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

}
