/*
 * Builds a collapsible panel: a title row with an arrow icon, and a content text shown or hidden
 * below it. Text and pixel text sizes come from layout attributes or setters; empty text or a size
 * of -1 leaves the current value. toggle flips the expanded state with animations chosen from the
 * state before the flip, then notifies the listener. setExpand sets the state directly with the
 * instant arrow animations and no content animation.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galrelix.librairie.les3suisses.R;
import com.galrelix.librairie.les3suisses.util.Log;

public class ExpandableView extends RelativeLayout {

    public static final String TAG = ExpandableView.class.getSimpleName();

    private Context mContext;
    private RelativeLayout mExpandableView;
    private TextViewFont mTitle;
    private TextViewFont mContent;
    private SquareImageView mIconArrow;
    private OnExpandableViewClickListener onExpandableViewClickListener;
    /**
     * Starts false, so init's setExpand call collapses the content before any attribute is read.
     */
    private boolean expand = false;

    /**
     * Constructeur utilisé pour créer le ExpandableView.
     *
     * @param context le context.
     */
    public ExpandableView(Context context) {
        this(context, null);
    }

    /**
     * Constructeur utilisé lors de l'inflate du layout.
     *
     * @param context le context.
     * @param attrs   l'ensemble de l'attribut.
     */
    public ExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructeur utilisé lors de l'inflate du layout.
     *
     * @param context le context.
     * @param attrs   l'ensemble de l'attribut.
     */
    public ExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init must run before the attributes are applied, because the text setters write into the
        // views it inflates.
        init();

        // Missing attributes yield null strings and -1 sizes, which the setters ignore.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableView);

        setTextTitle(a.getString(R.styleable.ExpandableView_textTitle));
        setTextContent(a.getString(R.styleable.ExpandableView_textContent));
        setTextSizeTitle(a.getDimensionPixelSize(R.styleable.ExpandableView_textSizeTitle, -1));
        setTextSizeContent(a.getDimensionPixelSize(R.styleable.ExpandableView_textSizeContent, -1));
    }

    /**
     * Retourne la valeur de l'expand.
     *
     * @return la valeur de l'expand.
     */
    public boolean isExpand() {
        return expand;
    }

    /**
     * Set le listener sur le click on expandableView.
     *
     * @param onExpandableViewClickListener
     */
    public void setOnExpandableViewClickListener(OnExpandableViewClickListener onExpandableViewClickListener) {
        this.onExpandableViewClickListener = onExpandableViewClickListener;
    }

    /**
     * Initialise le Layout.
     */
    private void init() {
        mContext = getContext();

        // inflate le layout dans une variable
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent and then added below, so the layout root's parameters are not
        // applied against this view.
        mExpandableView = (RelativeLayout) inflater.inflate(R.layout.expandable_view, null);

        // init le Title
        mTitle = (TextViewFont) mExpandableView.findViewById(R.id.title);

        // init the icon Arrow
        mIconArrow = (SquareImageView) mExpandableView.findViewById(R.id.iconArrow);

        // init le Content
        mContent = (TextViewFont) mExpandableView.findViewById(R.id.content);

        // add Layout dans la vue
        addView(mExpandableView);

        setExpand(isExpand());
    }

    /**
     * Permet de basculer expander le Layout
     */
    public boolean toggle() {

        // Animations are picked before expand flips. When expanded, the arrow rotates side-down
        // and the content collapses; when collapsed, the arrow rotates side-up and the content
        // expands. Returns the new state, for example true after toggling from collapsed.
        animationArrowOnExpandOrCollapse(isExpand() ? R.anim.rotation_sidedown : R.anim.rotation_sideup);
        animationContentOnExpandOrCollapse(isExpand() ? R.anim.collapse : R.anim.expand);

        expand = !expand;

        if (onExpandableViewClickListener != null) {
            onExpandableViewClickListener.onToggle();
        }

        return expand;
    }

    /**
     * Runs the same steps as toggle but returns nothing.
     */
    private void expandOrCollapse(View v) {

        animationArrowOnExpandOrCollapse(isExpand() ? R.anim.rotation_sidedown : R.anim.rotation_sideup);
        animationContentOnExpandOrCollapse(isExpand() ? R.anim.collapse : R.anim.expand);

        expand = !expand;

        if (onExpandableViewClickListener != null) {
            onExpandableViewClickListener.onToggle();
        }

    }

    private void animationArrowOnExpandOrCollapse(int r) {

        Animation rotateImage = AnimationUtils.loadAnimation(mContext, r);
        mIconArrow.startAnimation(rotateImage);

    }

    /**
     * Same body as the animated version; setExpand passes the instantaneous rotation resources so
     * the arrow jumps to its final angle.
     */
    private void setArrowOnExpandOrCollapse(int r) {

        Animation rotateImage = AnimationUtils.loadAnimation(mContext, r);
        mIconArrow.startAnimation(rotateImage);

    }

    /**
     * Called before expand flips, so isExpand() here is still the old state.
     */
    private void animationContentOnExpandOrCollapse(int a) {

        final Animation contentAnimation = AnimationUtils.loadAnimation(mContext, a);

        if (isExpand()) {
            // When collapsing, the content is hidden only when the animation ends, so it stays
            // visible while the animation runs.
            contentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    mContent.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // background
            setBackgroundColor(Color.TRANSPARENT);

            // start animation collapse
            mContent.startAnimation(contentAnimation);

        } else {

            // animation a modifier pour être plus jolie
            mContent.setVisibility(VISIBLE);
            // When expanding, the content is made visible before the animation starts so there is
            // something to animate; the background turns white, while collapsing sets it back to
            // transparent.
            mContent.startAnimation(contentAnimation);

            setBackgroundColor(Color.WHITE);

        }

    }

    public void setTextTitle(String text) {

        // Null or empty text keeps the current title.
        if (!TextUtils.isEmpty(text)) {
            mTitle.setText(text);
        }

    }

    public void setTextContent(String text) {
        if (!TextUtils.isEmpty(text)) {
            mContent.setText(text);
        }
    }

    public void setTextSizeTitle(int textSize) {
        // Sizes are in pixels; -1 is the no-attribute value and leaves the current size.
        if (textSize != -1) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setTextSizeContent(int textSize) {
        if (textSize != -1) {
            mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setExpand(final boolean expand) {

        Log.d(TAG, String.format("setExpand(%s)", expand));

        // Sets the state without animating the content and without notifying the listener.
        this.expand = expand;
        // set arrow
        setArrowOnExpandOrCollapse(this.expand ? R.anim.rotation_sideup_instantanetly : R.anim.rotation_sidedown_instantanetly);
        // set content
        mContent.setVisibility(this.expand ? VISIBLE : GONE);
    }

    /**
     * onToggle fires after the state has flipped, so isExpand() already gives the new value.
     */
    public interface OnExpandableViewClickListener {

        /**
         * use on uitoggle Click.
         */
        void onToggle();
    }

}
