/*
 * Builds, in code, a square overlay that holds an arrow image filling it and a two-line label
 * pinned to its top right; the overlay starts hidden. show plays a fade-in and, when that ends,
 * starts a move animation on the label alone. hide plays a fade-out and sets the view GONE. Child
 * clipping is off, so the children may draw beyond the layout's bounds.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrelix.librairie.les3suisses.R;

public class WheezHintView extends RelativeLayout {
	public final static String TAG = WheezHintView.class.getSimpleName();
	
	private Context mContext;

	private SquareImageView imageAutresChoix;
	
	private TextViewFont labelAutresChoixTextView;
	
	public WheezHintView(Context context) {
        this(context, null);
    }

    public WheezHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheezHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	private void init(Context context) {
        mContext = context;
    
        // Turns off clipping to this layout and to its padding, so the children can draw outside
        // those bounds while they animate.
        setClipChildren(false);
        setClipToPadding(false);
        
        RelativeLayout.LayoutParams imageAutresChoixParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageAutresChoixParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageAutresChoixParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);	

		imageAutresChoix = new SquareImageView(mContext);
		// FIT_START places the drawable from the top-left of the image's bounds.
		imageAutresChoix.setScaleType(ImageView.ScaleType.FIT_START);
		imageAutresChoix.setLayoutParams(imageAutresChoixParams);
		
		imageAutresChoix.setImageResource(R.drawable.arrow_hint);
		
		addView(imageAutresChoix);
		
		RelativeLayout.LayoutParams labelAutresChoixParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelAutresChoixParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		labelAutresChoixParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The label keeps a right margin of the dp_10 dimension and, being added after the image,
		// draws above it.
		labelAutresChoixParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.dp_10), 0);

		labelAutresChoixTextView = new TextViewFont(mContext);
		labelAutresChoixTextView.setFont("fonts/OpenSans/OpenSans-Italic.ttf");
		labelAutresChoixTextView.setLayoutParams(labelAutresChoixParams);
		labelAutresChoixTextView.setGravity(Gravity.CENTER);
		labelAutresChoixTextView.setLines(2);
		// getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
		// scaling it twice.
		labelAutresChoixTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_18));
		labelAutresChoixTextView.setText(getResources().getString(R.string.wheezAutreChoix));
		
		// The view stays hidden until show is called.
		setVisibility(View.GONE);
		
		addView(labelAutresChoixTextView);
		
	}
	
	public boolean isVisible() {
		return (getVisibility() == View.VISIBLE);
	}
	
	public void hide() {
		Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_wheez_hint_fade_out);
		startAnimation(mAnimation);
		
		setVisibility(View.GONE);
	}
	
	public void show() {
		Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_wheez_hint_fade_in);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_wheez_hint_cycle_move);
				labelAutresChoixTextView.startAnimation(mAnimation);
			}
		});
		
		startAnimation(mAnimation);
		
		setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces a square whose side is the smaller measured side, as in the two cursor views.
		if(getMeasuredWidth() < getMeasuredHeight()) {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
		}
		else {
			setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
		}
	}
}
