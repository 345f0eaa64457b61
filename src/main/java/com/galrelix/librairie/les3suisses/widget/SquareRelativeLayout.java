/*
 * Squares the layout on its smaller side by measuring twice: once normally to find the smaller
 * side, then again with exact square specs.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout kept square on its smaller side; its children are laid out in that square.
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        this(context, null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a first pass of 400×300 gives a size of 300, so the second pass measures at
        // exactly 300×300.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        int squareSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // The second measure passes exact specs down, so the children are measured again against
        // the square; setMeasuredDimension alone would leave them sized for the first pass.
        super.onMeasure(squareSpec, squareSpec);
    }
}
