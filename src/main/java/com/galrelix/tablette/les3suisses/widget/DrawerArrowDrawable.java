/*
 * Draws the drawer toggle icon from three stroked lines in a 24 dp square centred on its bounds. A
 * DrawerListener from getSimpleDrawerListener feeds each slide offset into progress and redraws,
 * so the icon follows the drawer; draw interpolates the outer bars between the two shapes. Colour,
 * alpha and colour filter all act on the one shared Paint.
 */
package com.galrelix.tablette.les3suisses.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;

/**
 * The drawer button's icon: three bars while the drawer is closed, turning into a back arrow as
 * the drawer slides open.
 */
public class DrawerArrowDrawable extends android.graphics.drawable.Drawable {

    private final Paint paint = new Paint();
    /**
     * Side of the icon in pixels: 24 dp converted with the display density, also used as the
     * intrinsic size.
     */
    private final float size;
    /**
     * 0 shows the three bars, 1 the arrow.
     */
    private float progress;

    public DrawerArrowDrawable(Resources resources) {
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // One twelfth of the side, which is 2 dp at 24 dp.
        paint.setStrokeWidth(size / 12);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public DrawerLayout.DrawerListener getSimpleDrawerListener() {
        return new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // DrawerLayout gives 0 for closed and 1 for fully open, which maps directly onto
                // progress.
                setProgress(slideOffset);
            }
        };
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The bars span three quarters of the side, 9 dp each way from the centre at 24 dp, and
        // gap is 6 dp.
        float left = bounds.centerX() - size * 3 / 8;
        float right = bounds.centerX() + size * 3 / 8;
        float middle = bounds.centerY();
        float gap = size / 4;

        canvas.drawLine(left, middle, right, middle, paint);
        // The outer bars swing from full width onto the middle bar's left end to form the arrow head.
        float outerRight = right + (left + gap - right) * progress;
        canvas.drawLine(left, middle - gap * (1 - progress), outerRight, middle - gap, paint);
        canvas.drawLine(left, middle + gap * (1 - progress), outerRight, middle + gap, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only thin strokes are painted and the rest is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
