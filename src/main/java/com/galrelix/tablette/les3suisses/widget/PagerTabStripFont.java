/*
 * Pager tab strip that sets a custom typeface on its tab labels and takes its indicator colour
 * from XML attributes. The two-argument constructor reads both attributes, then the first layout
 * pass sets the font on every TextView child present at that moment; later layouts change nothing.
 */
package com.galrelix.tablette.les3suisses.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.view.PagerTabStrip;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.util.Fonts;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.tablette.les3suisses.R;

public class PagerTabStripFont extends PagerTabStrip {

    public static final String TAG = PagerTabStripFont.class.getSimpleName();

    /**
     * Set after the first pass in updateFonts so fonts are applied only once, even when no font
     * path was resolved.
     */
    private boolean fontUpdated;
    private String mFontPath;

    public PagerTabStripFont(Context context) {
        super(context);
    }

    public PagerTabStripFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are skipped in the layout editor; the single-argument constructor skips them
        // too, leaving the font path null and the indicator colour untouched.
        if (!isInEditMode()) {

            TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.PagerTabStripFont);
            // Without the font attribute, -1 is what gets passed to Fonts.getFont.
            final int  fontId     = appearance.getInt(R.styleable.PagerTabStripFont_font, -1);
            Log.d(TAG, String.format("fontId = %s", fontId));
            mFontPath = Fonts.getFont(fontId);

            int tabIndicatorColor = appearance.getColor(R.styleable.PagerTabStripFont_indicatorColor, getResources().getColor(R.color.rouge_3suisses));
            setTabIndicatorColor(tabIndicatorColor);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The tab labels exist once laid out, so the configured font is applied to them here.
        updateFonts();
    }

    private void updateFonts() {
        if (!fontUpdated) {
            if (mFontPath != null) {
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof TextView) {
                        TextView textView = (TextView) getChildAt(i);
                        setFont(textView, mFontPath);
                    }
                }
            }
            fontUpdated = true;
        }
    }

    public void setFont(TextView textView, String pathFont) {
        // A null or empty path is ignored, and a font asset that fails to load is logged rather
        // than thrown, so the label keeps its current typeface.
        if (!TextUtils.isEmpty(pathFont)) {
            try {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), pathFont);
                textView.setTypeface(typeface);
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la recuperation de la font \"" + pathFont + "\"", e);
            }
        }
    }
}
