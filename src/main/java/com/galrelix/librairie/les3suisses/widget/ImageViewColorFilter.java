package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galrelix.librairie.les3suisses.R;

public class ImageViewColorFilter extends ImageView {

    public static final String TAG = ImageViewColorFilter.class.getSimpleName();

    /**
     * Constructeur utilisé pour créer l'image.
     *
     * @param context le context.
     */
    public ImageViewColorFilter(Context context) {
        this(context, null);
    }

    /**
     * Constructeur utilisé lors de l'inflate du layout.
     *
     * @param context le context.
     * @param attrs   l'ensemble de l'attribut.
     */
    public ImageViewColorFilter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Constructeur utilisé lors de l'inflate du layout.
     *
     * @param context  le context.
     * @param attrs    l'ensemble de l'attribut.
     * @param defStyle la derniere entrée.
     */
    public ImageViewColorFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewColorFilter);

        int colorId = a.getColor(R.styleable.ImageViewColorFilter_colorFilter, -1);

        if (a.hasValue(R.styleable.ImageViewColorFilter_colorFilter)) {
            setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
        }

    }
}
