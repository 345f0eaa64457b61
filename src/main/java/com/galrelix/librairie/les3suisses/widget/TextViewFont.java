package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.R;
import com.galrelix.librairie.les3suisses.util.Fonts;
import com.galrelix.librairie.les3suisses.util.Log;

/**
 * TextView whose typeface is the asset font named by the "font" attribute (an id of Fonts).
 */
public class TextViewFont extends TextView {

    public static final String TAG = TextViewFont.class.getSimpleName();

    public TextViewFont(Context context) {
        this(context, null);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewFont);
            int fontId = a.getInt(R.styleable.TextViewFont_font, -1);
            a.recycle();
            setFont(Fonts.getFont(fontId));
        }
    }

    /**
     * A null or empty path keeps the current typeface; an asset that can't be loaded is logged.
     */
    public void setFont(String pathFont) {
        if (!TextUtils.isEmpty(pathFont)) {
            try {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), pathFont));
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la recuperation de la font \"" + pathFont + "\"", e);
            }
        }
    }
}
