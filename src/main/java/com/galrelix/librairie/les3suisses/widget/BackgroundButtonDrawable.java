package com.galrelix.librairie.les3suisses.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BackgroundButtonDrawable extends Drawable {

    // points for the trapeze
    private PointF[] mTrapezePoints;
    private Paint paint = new Paint();

    public BackgroundButtonDrawable() {
        this(Color.BLACK);
    }

    public BackgroundButtonDrawable(int color) {
        //instance Paint
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        //initialize points for drawing the path (if the view changed its size)
        initializePoints(bounds);

    }

    private void initializePoints(Rect bounds) {
        float marge = 20;
        mTrapezePoints = new PointF[]{
                new PointF(marge, 0),
                new PointF(bounds.width(), 0),
                new PointF(bounds.width() - marge, bounds.height()),
                new PointF(0, bounds.height()),
                new PointF(marge, 0)
        };
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        //if the trapeze points is empty init with bounds of the layout
        if (mTrapezePoints == null || mTrapezePoints.length == 0) {
            // this scenario can be true if the trapeze drawable was never used before by a layout
            // I'm using getBounds to get the size of the layout that has the background set.
            initializePoints(getBounds());
        }
        canvas.drawPath(drawTrapeze(), paint);
    }

    private Path drawTrapeze() {
        Path path = new Path();
        path.moveTo(mTrapezePoints[0].x, mTrapezePoints[0].y);
        for (int i = 1; i < mTrapezePoints.length; i++) {
            path.lineTo(mTrapezePoints[i].x, mTrapezePoints[i].y);
        }
        return path;
    }

    @Override
    public void setAlpha(int alpha) {
        // This method is required
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // This method is required
    }

    @Override
    public int getOpacity() {
        // Must be PixelFormat.UNKNOWN, TRANSLUCENT, TRANSPARENT, or OPAQUE
        return PixelFormat.UNKNOWN;
    }
}
