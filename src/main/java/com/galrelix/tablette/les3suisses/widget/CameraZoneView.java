/*
 * Draws four L-shaped corner brackets around the view's edges to mark a camera framing area, in a
 * red colour by default that callers can replace through setColor.
 */
package com.galrelix.tablette.les3suisses.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galrelix.tablette.les3suisses.R;

public class CameraZoneView extends View {

    private Paint paint;
    private int lineSize;

    public CameraZoneView(Context context) {
        this(context, null);
    }

    public CameraZoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraZoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stroke width and arm length come from dimension resources, so both scale with screen
     * density; the arm length is how far each bracket runs along each edge.
     */
    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.rouge_3suisses));
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dp_10));
        lineSize = getResources().getDimensionPixelSize(R.dimen.dp_50);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // Requests a redraw so the new colour shows at once.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.save();
        // Each corner gets two lines running inward from the corner point: on a 200 by 100 canvas
        // with 50-pixel arms, the top-right bracket spans x 200 to 150 on the top edge and y 0 to
        // 50 on the right edge.
        int width   = canvas.getWidth();
        int height  = canvas.getHeight();

        //coin haut - gauche
        canvas.drawLine(0, 0, lineSize, 0, paint);
        canvas.drawLine(0, 0, 0, lineSize, paint);

        //coin haud - droite
        canvas.drawLine(width, 0, width - lineSize, 0, paint);
        canvas.drawLine(width, 0, width, lineSize, paint);

        //coin bas - gauche
        canvas.drawLine(0, height , 0, height - lineSize, paint);
        canvas.drawLine(0, height , lineSize, height, paint);

        //coin bas - droit
        canvas.drawLine(width, height , width, height - lineSize, paint);
        canvas.drawLine(width, height , width - lineSize, height, paint);

        canvas.restore();
    }
}
