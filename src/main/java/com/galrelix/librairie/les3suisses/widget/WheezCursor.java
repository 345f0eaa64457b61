/*
 * Draws a line through the center of a square image view and turns both that line and the image
 * matrix when the user drags or flings around the center. Touch events go to WheezTouchListener.
 * It converts each point to an angle with getAngle and passes the difference to rotateWheez. The
 * same events feed a GestureDetector, whose fling handler posts a decaying FlingRunnable that
 * calls rotateWheez on each frame. rotateWheez wraps currentDegrees back into 0..360 and reports
 * the angle, the step and each change of half circle to the listener. The allowRotating flag is
 * cleared on a press, which stops a running fling.
 */
package com.galrelix.librairie.les3suisses.widget;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.hypot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.galrelix.librairie.les3suisses.R;

public class WheezCursor extends ImageView {
	/**
	 * Starting angle of the drawn line, in the clockwise degrees used by Matrix.setRotate.
	 * Together with DEFAUT_ANGLE_LESS_180 it bounds the two half circles, since 284 - 180 = 104.
	 */
	public final static int DEFAULT_ANGLE = 284; 
	public final static int DEFAUT_ANGLE_LESS_180 = 104;
	public final static String TAG = WheezCursor.class.getSimpleName();

    /**
     * Angle of the drawn line; rotateWheez adds each step to it and wraps the sum back into
     * 0..360.
     */
    private float currentDegrees;
    /**
     * Image matrix that accumulates every rotation from rotateWheez around the view center; onDraw
     * draws the line with its own local matrix instead.
     */
    private Matrix matrix;
    
    private float lineWidth;
    private Paint mPaint;
    
    public enum CircleZone {
    	PARTONE,
    	PARTTWO
    };
    /**
     * Half circle that holds currentDegrees. It starts as PARTONE, which matches the initial 284,
     * because PARTTWO covers 104 <= angle < 284.
     */
    private CircleZone currentZone = CircleZone.PARTONE;
    
    public enum Direction {
    	COUNTERCLOCKWISE,
    	CLOCKWISE,
    	LINEAR
    };
    
	public WheezCursor(Context context) {
		this(context, null);
	}
	
	public void setWheezCursorChangeListener(WheezCursorChangeListener l) {
		wheezCursorChangeListener = l;
	}
	
	public WheezCursor(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private Context mContext;
	
	public boolean isCanRotateOnTouch() {
		return canRotateOnTouch;
	}

	/**
	 * When false, onTouch returns false without calling the listener or rotating, so the touch is
	 * not consumed.
	 */
	public void setCanRotateOnTouch(boolean canRotateOnTouch) {
		this.canRotateOnTouch = canRotateOnTouch;
	}

	public WheezCursor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private Path mPath;

	private void init() {
		currentDegrees = DEFAULT_ANGLE;
		setScaleType(ScaleType.MATRIX);
		
		lineWidth = getResources().getDimension(R.dimen.dp_5);
		
		if (matrix == null) {
		    matrix = new Matrix();
		} else {
		    matrix.reset();
		}
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	    mPaint.setColor(getResources().getColor(R.color.rouge_3suisses));
	    mPaint.setStrokeWidth(lineWidth);
        		
		detector = new GestureDetector(mContext, new WheezGestureDetector());
        
        // Indexed by getQuadrant's 1..4, so slot 0 stays unused; each slot records whether the
        // current gesture has passed through that quadrant.
        quadrantTouched = new boolean[] { false, false, false, false, false };
		// Lets FlingRunnable keep spinning; it is cleared while a finger is down.
		allowRotating = true;
		
		setOnTouchListener(new WheezTouchListener());
		
	}
	
	private class WheezTouchListener implements OnTouchListener {
		private PointF startPoint = new PointF();
		private double startAngle;
		
		public boolean onTouch(View v, MotionEvent event) {
			if(canRotateOnTouch) {
				if(wheezCursorChangeListener != null) wheezCursorChangeListener.onTouch();
				
			    switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN:
			        // A new press clears the quadrant history and halts any running fling at its
			        // next frame.
			        for (int i = 0; i < quadrantTouched.length; i++)
			            quadrantTouched[i] = false;
			        allowRotating = false;
			        
			        startPoint.x = event.getX();
			        startPoint.y = event.getY();
			        startAngle = getAngle(startPoint.x, startPoint.y);
			        break;
			    case MotionEvent.ACTION_UP:
			        allowRotating = true;
			        break;
			    case MotionEvent.ACTION_MOVE:
			    	PointF currentPoint = new PointF(event.getX(), event.getY());
			        PointF center = new PointF(getWidth()/2, getHeight()/2);
			        
			    	Direction direction = getOrientation(center, startPoint, currentPoint);
			    	
			        double currentAngle = getAngle(currentPoint.x, currentPoint.y);
			        // Canvas rotation is clockwise while getAngle counts counterclockwise, so
			        // start minus current turns the line with the finger. Across the 0/360 seam
			        // the step can be near 360: going from 359 to 1 gives 358, which rotateWheez's
			        // wrap turns into the same position as a step of -2.
			        rotateWheez((float) (startAngle - currentAngle), direction);
			        // Each move is measured from the previous event, not from the press.
			        startAngle = currentAngle;
					startPoint = currentPoint;
			        break;
			    default:
			    	break;
			    }

			    // Marks the quadrant of every handled event, whether press, move or release, for
			    // the 2-to-4 tests in onFling.
			    quadrantTouched[getQuadrant(event.getX() - (getWidth() / 2), 
						getHeight() - event.getY() - (getHeight() / 2))] = true;
			    
			    // The UP case has already set allowRotating, so a fling the detector finds in this
			    // event is free to spin.
			    detector.onTouchEvent(event);
			    
			    return true;
			}
	        
	        return false;
		}
		
		// Sign of the cross product tells the turning direction of the three points
		private Direction getOrientation(PointF p1, PointF p2, PointF p3) {
			// Twice the signed area of the triangle. With screen y growing downward, center (0,0),
			// start (1,0) and current (0,1) give 1, a turn from right of center to below it, which
			// is clockwise on screen.
			double face = p1.x*p2.y
					+ p2.x*p3.y
					+ p3.x*p1.y
					- (p3.x*p2.y
					+ p2.x*p1.y
					+ p1.x*p3.y);
			if (face > 0.0f)
				return Direction.CLOCKWISE;
			else if (face < 0.0f)
				return Direction.COUNTERCLOCKWISE;
			else
				return Direction.LINEAR;
		}
	}
	
	private WheezCursorChangeListener wheezCursorChangeListener;
	private GestureDetector detector;
	private boolean[] quadrantTouched;
	private boolean allowRotating;
	private boolean canRotateOnTouch = true;
	
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
		mPaint.setStrokeWidth(this.lineWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces a square whose side is the smaller measured side.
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
	        // A horizontal diameter through the center, rotated by currentDegrees around the
	        // center; at 284 the line is steep.
	        float[] linePts = new float[] {
	        		0, getHeight()/2, 
	        		getWidth(), getHeight()/2
	        };
	        matrix.setRotate(currentDegrees, getWidth()/2, getHeight()/2);
	        matrix.mapPoints(linePts);
	        
	        canvas.drawLine(linePts[0], linePts[1], linePts[2], linePts[3], mPaint);
	    }
	}
	
	/**
	 * Returns the touch angle in degrees, 0..360 counterclockwise from the right of center, with y
	 * flipped to point up. For example, the relative points (1,1), (-1,1), (-1,-1) and (1,-1) give
	 * 45, 135, 225 and 315.
	 */
	private double getAngle(double xTouch, double yTouch) {
	    double x = xTouch - (getWidth() / 2d);
	    double y = getHeight() - yTouch - (getHeight() / 2d);

	    switch (getQuadrant(x, y)) {
	    case 1:
	        return asin(y / hypot(x, y)) * 180 / PI;
	    case 2:
	        return 180 - asin(y / hypot(x, y)) * 180 / PI;
	    case 3:
	        return -asin(y / hypot(x, y)) * 180 / PI + 180;
	    case 4:
	        return 360 + asin(y / hypot(x, y)) * 180 / PI;
	    default:
	        return 0;
	    }
	}
	
	/**
	 * Quadrant 1..4 of a center-relative point with y up; a point on an axis goes to the side the
	 * >= test picks, so (0,0) is quadrant 1.
	 */
	private static int getQuadrant(double x, double y) {
	    if (x >= 0) {
	        return y >= 0 ? 1 : 4;
	    } else {
	        return y >= 0 ? 2 : 3;
	    }
	}
	
	public void rotateWheez(float degree) {
		// Always reports CLOCKWISE to updateZone, whatever the sign of degree.
		rotateWheez(degree, Direction.CLOCKWISE);
	}
	
	public void rotateWheez(float degree, Direction direction) {
	    // Only one wrap is applied, which covers any step within ±360. Touch steps stay inside
	    // that range, and fling steps are capped at 60.
	    currentDegrees += degree;

	    if (currentDegrees >= 360f) 
	        currentDegrees -= 360f;
	    
	    if (currentDegrees < 0f) 
	    	currentDegrees += 360f;
	    
	    // PARTTWO is the half circle 104 <= angle < 284, and updateZone fires only when the half
	    // changes. For example, 280 plus 10 gives 290, which moves back to PARTONE.
	    if(DEFAUT_ANGLE_LESS_180 <= currentDegrees && currentDegrees < DEFAULT_ANGLE) {
	    	if(currentZone != CircleZone.PARTTWO) {
				currentZone = CircleZone.PARTTWO;
				if(wheezCursorChangeListener != null) wheezCursorChangeListener.updateZone(direction);
			}
		}
		else {
			if(currentZone != CircleZone.PARTONE) {
				currentZone = CircleZone.PARTONE;
				if(wheezCursorChangeListener != null) wheezCursorChangeListener.updateZone(direction);
			}
		}

	    // currentAngle and onRotate fire on every call, after any zone change.
	    if(wheezCursorChangeListener != null) {
	    	wheezCursorChangeListener.currentAngle(currentDegrees);
	    	wheezCursorChangeListener.onRotate(degree);
	    }
	    
	    // The image turns by the raw step, so it stays equal to the wrapped angle modulo 360.
	    matrix.postRotate(degree, getWidth() / 2, getHeight() / 2);

	    setImageMatrix(matrix);
	}

	private class WheezGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        // Quadrants of the fling's first and last events, with y flipped as in getAngle.
	        int q1 = getQuadrant(e1.getX() - getWidth() / 2, getHeight() - e1.getY() - getHeight() / 2);
	        int q2 = getQuadrant(e2.getX() - getWidth() / 2, getHeight() - e2.getY() - getHeight() / 2);

	        // For these start and end quadrant pairs the summed velocity is negated before
	        // spinning. The 2-and-4 pairs are negated only when quadrantTouched shows the gesture
	        // passed through quadrant 3.
	        if ((q1 == 2 && q2 == 2 && abs(velocityX) < abs(velocityY))
	             || (q1 == 3 && q2 == 3)
	             || (q1 == 1 && q2 == 3) 
	             || (q1 == 4 && q2 == 4 && abs(velocityX) > abs(velocityY))
	             || ((q1 == 2 && q2 == 3) || (q1 == 3 && q2 == 2))
	             || ((q1 == 3 && q2 == 4) || (q1 == 4 && q2 == 3))
	             || (q1 == 2 && q2 == 4 && quadrantTouched[3])
	             || (q1 == 4 && q2 == 2 && quadrantTouched[3])
	           ) {
	            post(new FlingRunnable(-1*(velocityX + velocityY)));
	        } else {
	            post(new FlingRunnable(velocityX + velocityY));
	        }

	        return true;
	    }
	}

	private class FlingRunnable implements Runnable {
	    private float velocity;
	    private int maximumFlingVelocity = 3000;
	    
	    public FlingRunnable(float velocity) {
	        this.velocity = velocity;
	        // The cap is the lower of 3000 and the device's scaled maximum fling velocity.
	        if(ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity() < maximumFlingVelocity) {
	        	maximumFlingVelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
	        }
	        
	    }
	    
	    public void run() {
	        // Each frame turns velocity/50 degrees and then divides velocity by 1.3666. From 3000
	        // that gives 60, about 43.9, then about 32.1 degrees, for about 21 frames and about
	        // 220 degrees in total. It stops once |velocity| drops to 5 or a press clears
	        // allowRotating.
	        if (abs(velocity) > 5 && allowRotating) {
	        	// The clamp only takes effect on the first frame, since velocity only shrinks
	        	// afterwards.
	        	if(velocity > maximumFlingVelocity) velocity = maximumFlingVelocity;
	        	if(velocity < (maximumFlingVelocity * -1)) velocity = (maximumFlingVelocity * -1);
	        	
	            rotateWheez(velocity / 50);
	            velocity /= 1.3666f; // slow down...
	            
	            // Reposting itself schedules the next frame on the view's message queue.
	            post(this); // post the next runnable
	        }
	    }
	}
	
	/**
	 * Callbacks from the touch handler and rotateWheez. onTouch fires on every handled touch event
	 * and updateZone on a change of half circle; currentAngle (with the wrapped angle) and
	 * onRotate (with the raw step) fire after it.
	 */
	public static interface WheezCursorChangeListener {
		public void currentAngle(float angle);
		public void onTouch();
		public void onRotate(float angle);
		public void updateZone(Direction direction);
	}
}
