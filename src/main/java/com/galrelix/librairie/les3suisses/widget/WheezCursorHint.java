/*
 * Draws a dashed diameter through the center of a square view at a fixed 284 degrees, the same
 * starting angle as WheezCursor. It also writes a hint string along the half of the inscribed oval
 * that starts at that angle. init sizes the dashes and picks the text offsets and size from the
 * device type that WebService3S reports; the setters then change the dash paint, the text or the
 * text color. show and hide toggle visibility, and only show plays an animation.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galrelix.librairie.les3suisses.R;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;

public class WheezCursorHint extends ImageView {
	/**
	 * currentDegrees is set from this in init, and nothing in this class changes it afterwards.
	 */
	public static final int DEFAULT_ANGLE = 284;
	public final static String TAG = WheezCursorHint.class.getSimpleName();
	
    private float currentDegrees;
    private Matrix matrix;
    
    private Paint mPaint;
    private float dottedLineWidth;
    private float dottedLineSpace;
    
    private Paint mPaintText;
    private String mTextHint;
    private Path mArc;
    private int mTextSize;
    /**
     * Pixel offsets for drawTextOnPath, along the arc and away from it.
     */
    private int mHOffset;
    private int mVOffset;
	
	public WheezCursorHint(Context context) {
		this(context, null);
	}
	
	public WheezCursorHint(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public WheezCursorHint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dottedLineWidth = getResources().getDimension(R.dimen.dp_2);
		dottedLineSpace = getResources().getDimension(R.dimen.dp_5);
		currentDegrees = DEFAULT_ANGLE;
		setScaleType(ScaleType.MATRIX);

		if (matrix == null) {
		    matrix = new Matrix();
		} else {
		    matrix.reset();
		}
		
		// Only SMARTPHONE and TABLET set the offsets and text size; any other device type leaves
		// all three at 0.
		switch (WebService3S.getInstance().getDevice()) {
		case SMARTPHONE:
			mHOffset = getResources().getDimensionPixelSize(R.dimen.dp_20);
			mVOffset = getResources().getDimensionPixelSize(R.dimen.dp_25) + getResources().getDimensionPixelSize(R.dimen.dp_2);
			mTextSize = getResources().getDimensionPixelSize(R.dimen.sp_30);

			break;
		case TABLET:
			mHOffset = getResources().getDimensionPixelSize(R.dimen.dp_10);
			mVOffset = getResources().getDimensionPixelSize(R.dimen.dp_16);
			mTextSize = getResources().getDimensionPixelSize(R.dimen.sp_18);
			break;
		
		default:
			break;
		}

		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	    mPaint.setColor(getResources().getColor(R.color.rouge_3suisses));
	    mPaint.setStrokeWidth(dottedLineWidth);
	    mPaint.setAlpha(255);
	    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    // On and off lengths are equal, so dashes and gaps are each dottedLineSpace long; a phase
	    // of 0 starts on a dash.
	    mPaint.setPathEffect(new DashPathEffect(new float[]{dottedLineSpace, dottedLineSpace}, 0));
	    
	    mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	    mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
	    mPaintText.setColor(getResources().getColor(R.color.rouge_3suisses));

	    mPaintText.setTextSize(mTextSize);
	    // Loads the typeface from the app assets each time a view is constructed.
	    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans/OpenSans-Semibold.ttf");
	    mPaintText.setTypeface(typeface);
	    
	    mTextHint = getResources().getString(R.string.hintFaitesMoiTourner);
	}
	
	public void setDottedLineWidth(float dottedLineWidth) {
		this.dottedLineWidth = dottedLineWidth;
		mPaint.setStrokeWidth(this.dottedLineWidth);
	}
	
	public void setDottedLineSpace(float dottedLineSpace) {
		this.dottedLineSpace = dottedLineSpace;
		// The dash lengths live inside the effect, so a new DashPathEffect replaces the old one.
		mPaint.setPathEffect(new DashPathEffect(new float[]{dottedLineSpace, dottedLineSpace}, 0));
	}
	
	public void setText(String mTextHint) {
		this.mTextHint = mTextHint;
		invalidate();
	}
	
	public void setColor(int color) {
		// Takes a color resource id, not a color value, and changes only the text paint, without
		// redrawing.
		mPaintText.setColor(getResources().getColor(color));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(getMeasuredWidth() < getMeasuredHeight()) {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
		}
		else {
			setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    if(getWidth() > 0 && getHeight() >0) {
	        Matrix matrix = new Matrix();
	        float[] linePts = new float[] {
	        		0, getHeight()/2, 
	        		getWidth(), getHeight()/2
	        };
	        matrix.setRotate(currentDegrees, getWidth()/2, getHeight()/2);
	        matrix.mapPoints(linePts);
	        
	        canvas.drawLine(linePts[0], linePts[1], linePts[2], linePts[3], mPaint);
	        
	        // Arc over the oval inscribed in the view, starting at currentDegrees (clockwise from
	        // 3 o'clock) and sweeping 180 degrees clockwise. At 284 the text runs from near the
	        // top, down the right side, to 104.
	        mArc = new Path();
	        RectF oval = new RectF(0, 0, getWidth(), getHeight());
	        mArc.addArc(oval, currentDegrees, 180);
	        
	        // mVOffset moves the text off the arc by that many pixels.
	        canvas.drawTextOnPath(mTextHint, mArc, mHOffset, mVOffset, mPaintText);
	    }
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
	
		// The animation starts after the view has been made visible.
		Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_cursorhint);
		
		startAnimation(mAnimation);
	}
	
	public void hide() {
		// Hides the view at once, with no animation.
		setVisibility(View.GONE);
	}
	
	public boolean isVisible() {
		return (getVisibility() == View.VISIBLE);
	}
}
