/*
 * Both setters store their value and then recompute visibility, so the badge is right whatever
 * order they are called in. The text always shows the number, 0 included.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows a quantity; with hideEmpty set, it is hidden while the quantity is 0.
 */
public class BadgeTextView extends TextViewFont {

    private int quantity;
    private boolean hideEmpty;

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        setText(String.valueOf(quantity));
        updateVisibility();
    }

    public void setHideEmpty(boolean hideEmpty) {
        this.hideEmpty = hideEmpty;
        updateVisibility();
    }

    private void updateVisibility() {
        // INVISIBLE rather than GONE keeps the badge's space in the layout while it is hidden.
        setVisibility(hideEmpty && quantity == 0 ? INVISIBLE : VISIBLE);
    }
}
