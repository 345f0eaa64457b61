/*
 * An ImageView that always measures itself as a square and, in crop mode, draws its bitmap through
 * a square offscreen buffer with a half-disc erased at a settable angle. While crop mode is on,
 * the image setters store the bitmap for this drawing instead of handing it to the ImageView.
 * applyRotate sets the angle and redraws; drawing in crop mode does nothing until an angle has
 * been set. The buffer and rectangles are cached and dropped on size change. setCropImage must
 * come before the image is set, since the setters read the flag at call time.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galrelix.librairie.les3suisses.R;

public class WheezSquareImageView extends ImageView{
	public static final String TAG = WheezSquareImageView.class.getSimpleName();
	private boolean cropImage;
	private Paint paint, transparentPaint;
	private Bitmap originalBitmap, bitmapTransparent;
	/**
	 * -1 means no angle yet; drawCropWheez returns early while the field holds it.
	 */
	private float angle = -1;
	private Canvas canvasTransparent;
	private RectF mRectangleFimageSize;
	private Rect mRectangleImageSize;
	@SuppressWarnings("unused")
	private int drawArcBorder = 10;
	
	public void setCropImage(boolean cropImage) {
		this.cropImage = cropImage;
	}

	public WheezSquareImageView(Context context) {
		this(context, null);
	}

	public WheezSquareImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheezSquareImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		transparentPaint = new Paint();
		transparentPaint.setAntiAlias(true);
		transparentPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.CLEAR));
		// Calls the superclass directly, so this initial transparent image bypasses the crop-mode
		// override.
		super.setImageResource(R.color.transparent);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (drawable != null) {
			if (cropImage) {
				// Crop mode needs a BitmapDrawable, otherwise the cast throws; the ImageView keeps
				// whatever drawable it had. Null is ignored in both modes.
				this.originalBitmap = ((BitmapDrawable) drawable).getBitmap();
				invalidate();
			} else {
				super.setImageDrawable(drawable);
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		// Ids of zero or below are ignored.
		if (resId > 0) {
			if (cropImage) {
				this.originalBitmap = ((BitmapDrawable) getResources()
						.getDrawable(resId)).getBitmap();
				invalidate();
			} else {
				super.setImageResource(resId);
			}
		}
	}

	public void applyRotate(float angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Keeps the smaller side, e.g. a 300x200 measurement becomes 200x200.
		int size = width >= height ? height : width;
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Nulling these makes the next draw allocate the buffer and rectangles at the new size.
		this.canvasTransparent = null;
		this.mRectangleFimageSize = null;
		this.mRectangleImageSize = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropImage) {
			drawCropWheez(canvas);
		}
	}

	private void drawCropWheez(Canvas canvas) {
		if (angle == -1) {
			return;
		}
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		int size;

		if (getWidth() < getHeight())
			size = getWidth();
		else
			size = getHeight();

		int dimension = Math.abs(getWidth() - getHeight());
		if (dimension > 0) {
			if (getWidth() > getHeight()) {
				int x = dimension / 2;
			} else {
				int y = dimension / 2;
			}
		}
		// save canvas state
		canvas.save();
		if (this.canvasTransparent == null) {
			this.bitmapTransparent = Bitmap.createBitmap(size, size,
					Bitmap.Config.ARGB_8888);
			this.canvasTransparent = new Canvas(bitmapTransparent);
		}
		canvasTransparent.save();

		if (mRectangleFimageSize == null)
			mRectangleFimageSize = new RectF(0, 0, size, size);
		if (mRectangleImageSize == null)
			mRectangleImageSize = new Rect(0, 0, size, size);
		// draw background transparent
		canvasTransparent.drawRect(mRectangleFimageSize, transparentPaint);
		// draw image to cut
		if (originalBitmap != null) {
			// Scales the whole bitmap into the size-by-size square.
			canvasTransparent.drawBitmap(originalBitmap, null,
					mRectangleImageSize, paint);
		}
		// cut image with arc
		canvasTransparent.drawArc(mRectangleFimageSize, angle, -180, true,
				transparentPaint);
		canvasTransparent.restore();
		// Copies the buffer to the view's top-left corner.
		canvas.drawBitmap(bitmapTransparent, null, new Rect(0, 0, size, size),
				paint);
		canvas.restore();
		
	}
	
}
