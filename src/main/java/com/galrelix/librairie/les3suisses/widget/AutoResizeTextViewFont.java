/*
 * Text changes and size changes mark the view as needing a resize. onLayout then calls resizeText,
 * which lays the text out with StaticLayout at pixel sizes that go down by one at a time, starting
 * from the size read at construction. It stops at the first size whose height fits inside the
 * padding, or at the minimum.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * TextViewFont whose text size shrinks, from the size it was given down to MIN_TEXT_SIZE sp, until
 * the text fits in the view.
 */
public class AutoResizeTextViewFont extends TextViewFont {

    public static final float MIN_TEXT_SIZE = 8;

    private float maxTextSize;
    private boolean needsResize;

    public AutoResizeTextViewFont(Context context) {
        this(context, null);
    }

    public AutoResizeTextViewFont(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextViewFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The upper bound is the size in pixels at construction; later setTextSize calls,
        // including the ones from resizeText, never raise it.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        // Requests a layout so that onLayout runs and performs the resize.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsResize = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            resizeText(right - left, bottom - top);
        }
    }

    private void resizeText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // With no room or no text it returns early, and needsResize stays true, so the next layout
        // tries again.
        if (availableWidth <= 0 || availableHeight <= 0 || getText().length() == 0) {
            return;
        }
        // MIN_TEXT_SIZE is in sp, so it is converted to pixels to compare it with getTextSize's
        // pixel values.
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE, getResources().getDisplayMetrics());
        // Uses a copy of the paint, so the trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Example: with a maximum of 40 px and a minimum of 16 px (8 sp at density 2), it tries
        // 40, 39, 38 and so on; if nothing fits, the loop ends once the size reaches 16.
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= availableHeight) {
                break;
            }
            size--;
        }
        needsResize = false;
        if (size != getTextSize()) {
            // Math.max stops the size from ending below the minimum when the minimum is
            // fractional; for example, a minimum of 16.5 px ends the loop at 16, and the view is
            // set to 16.5.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
        }
    }
}
