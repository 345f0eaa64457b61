/*
 * Shows a two-choice picker: a square area with two stacked circular images, a centred hint
 * message, a rotating cursor with a dotted hint, and two tappable labels at the top-left and
 * bottom-right. setWzStep stores a step and init splits its elements into left/right pairs, then
 * updateWheez loads the current pair's images, builds the cursor and hint on its first run, and
 * refreshes both labels. The cursor reports back through the listener methods: currentAngle turns
 * the upper image and advances the tutorial animation, updateZone cycles through the pairs with
 * wrap-around, and onTouch hides the "other choices" hint. A label click passes its element to the
 * WheezOnClickListener. setWzStep must come before any cursor event, because updateWheez reads
 * mWheezItems and init reads mWzStep.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrelix.librairie.les3suisses.R;
import com.galrelix.librairie.les3suisses.model.WzElement;
import com.galrelix.librairie.les3suisses.model.WzStep;
import com.galrelix.librairie.les3suisses.util.DebouncedOnClickListener;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to its own WheezCursor; it registers itself as that listener when initAfterImageLoad
 * first builds the cursor.
 */
public class WheezView extends RelativeLayout implements WheezCursor.WheezCursorChangeListener {
    public static final String TAG = WheezView.class.getSimpleName();

    /**
     * Asset paths that the constructor turns into placeholder URLs through the image definition;
     * "off" is used for the left image and "on" for the right one.
     */
    private static final String PLACEHOLDER_WHEEZ_OFF = "file:///android_asset/wheez/drawable/placeholder_wheez_off@2x.png";
    private static final String PLACEHOLDER_WHEEZ_ON = "file:///android_asset/wheez/drawable/placeholder_wheez_on@2x.png";

    /**
     * Pixel paddings set in the constructor from the device type; on any other device value they
     * stay zero.
     */
    private int imagePadding;
    private int messagePadding;
    private int cursorPadding;

    /**
     * Kept so they can be applied when the cursor and hint are built later; a value of zero or
     * less leaves the cursor's own default.
     */
    private float mCursorWidth;
    private float mCursorHintWidth;
    private float mCursorHintSpace;

    WheezSquareImageView mImages1;
    WheezSquareImageView mImages2;
    AutoResizeTextViewFont mMessageWheez;
    WheezCursor mCursor;
    WheezCursorHint mCursorHint;
    LabelViewHolder mLabelViewHolder;
    /**
     * Pairs built by init; currentWheezItem indexes into it and updateZone keeps it between 0 and
     * size - 1.
     */
    List<WheezItem> mWheezItems;
    private RelativeLayout mLayoutMessageWheez;
    private SquareRelativeLayout mImagesLayout;
    private SquareRelativeLayout mCursorLayout;

    int currentWheezItem = 0;
    /**
     * init can only set this to true (four or more elements) and onTouch only clears it; while
     * true, initAfterImageLoad shows the dotted "other choice" hint.
     */
    private boolean modeAutresChoix = false;
    /**
     * Read by playAnimation: true runs two animated turns before touch is allowed, false shows the
     * cursor at once.
     */
    private boolean playTutorial= false;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Non-null only while the tutorial runs, so currentAngle advances it only during that time.
     */
    private WheezAnimation mWheezAnimation;
    private WheezOnClickListener wheezOnClickListener;

    private WzStep mWzStep;

    private String placeHolderWheezOffUrl;
    private String placeHolderWheezOnUrl;


    public WheezView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        // Resolved once here so that init and loadImage reuse the same placeholder URLs.
        placeHolderWheezOffUrl = WebService3S.getInstance().getImageDefinition().getUrl(PLACEHOLDER_WHEEZ_OFF);
        placeHolderWheezOnUrl = WebService3S.getInstance().getImageDefinition().getUrl(PLACEHOLDER_WHEEZ_ON);

        switch (WebService3S.getInstance().getDevice()) {
            case SMARTPHONE:
                imagePadding = (int) getResources().getDimension(R.dimen.dp_50);
                messagePadding = (int) getResources().getDimension(R.dimen.dp_50);
                cursorPadding = (int) getResources().getDimension(R.dimen.dp_20);
                // On a smartphone the cursor line is the sum of two dimensions, not a single one.
                mCursorWidth = getResources().getDimension(R.dimen.dp_6) + getResources().getDimension(R.dimen.dp_1_5);
                mCursorHintWidth = getResources().getDimension(R.dimen.dp_4);
                mCursorHintSpace = getResources().getDimension(R.dimen.dp_10);
                break;
            case TABLET:
                imagePadding = (int) getResources().getDimension(R.dimen.dp_30);
                messagePadding = (int) getResources().getDimension(R.dimen.dp_30);
                cursorPadding = (int) getResources().getDimension(R.dimen.dp_10);
                mCursorWidth = getResources().getDimension(R.dimen.dp_5);
                mCursorHintWidth = getResources().getDimension(R.dimen.dp_2);
                mCursorHintSpace = getResources().getDimension(R.dimen.dp_5);

                break;
        }

        // One params object is shared by both square layouts, so each fills this view and is
        // centred in it.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImagesLayout = new SquareRelativeLayout(mContext);
        mImagesLayout.setLayoutParams(layoutParams);
        mImagesLayout.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

        mCursorLayout = new SquareRelativeLayout(mContext);
        mCursorLayout.setLayoutParams(layoutParams);
        mCursorLayout.setPadding(cursorPadding, cursorPadding, cursorPadding, cursorPadding);

        LayoutParams image1Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        image1Params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImages1 = new WheezSquareImageView(mContext);
        mImages1.setLayoutParams(image1Params);


        LayoutParams image2Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        image2Params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImages2 = new WheezSquareImageView(mContext);
        mImages2.setLayoutParams(image2Params);
        // Only the upper image is cropped; mImages1 keeps the default.
        mImages2.setCropImage(true);


        LayoutParams messageWheezParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        messageWheezParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Inflated with no parent, so it needs explicit layout params; it stays hidden until
        // showTextWheez.
        mLayoutMessageWheez = (RelativeLayout) mInflater.inflate(R.layout.wheez_hint_message, null);
        mLayoutMessageWheez.setLayoutParams(messageWheezParams);
        mLayoutMessageWheez.setVisibility(GONE);

        mMessageWheez = (AutoResizeTextViewFont) mLayoutMessageWheez.findViewById(R.id.messageHint);

        // The text box is sized in a layout callback because mImages1 has no width before the
        // first layout pass.
        mLayoutMessageWheez.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int diametre  = mImages1.getWidth();

                // Side of the square inscribed in the circular image
                int size = (int)(diametre / Math.sqrt(2));

                // Example: a 300 px wide image gives (int)(300 / 1.4142) = 212, so a 212 × 212 px
                // box fits inside the circle.
                LayoutParams messageWheezParams = new LayoutParams(size, size);
                messageWheezParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                mMessageWheez.setLayoutParams(messageWheezParams);

                // Unregistered after one pass so that later layouts don't recreate the params.
                mMessageWheez.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Add order sets the drawing order: mImages1 at the bottom, the message above it, and
        // mImages2 on top; the cursor layout is added afterwards and draws above all three.
        mImagesLayout.addView(mImages1);
        mImagesLayout.addView(mLayoutMessageWheez);
        mImagesLayout.addView(mImages2);

        addView(mImagesLayout);
        addView(mCursorLayout);

        // Creating the holder inflates both labels and adds them straight to this view, above the
        // two square layouts.
        mLabelViewHolder = new LabelViewHolder();
    }

    public void setModeAutresChoix(boolean modeAutresChoix) {
        this.modeAutresChoix = modeAutresChoix;
    }

    public void setWheezOnClickListener(WheezOnClickListener wheezOnClickListener) {
        this.wheezOnClickListener = wheezOnClickListener;
    }

    public void setPlayTutorial(boolean playTutorial) {
        this.playTutorial = playTutorial;
    }

    public WheezView(Context context) {
        this(context, null);
    }

    public WheezView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Can be called again to swap steps: init rebuilds the pairs and resets the index, while the
     * existing cursor and hint are kept.
     */
    public void setWzStep(WzStep wzStep) {
        this.mWzStep = wzStep;
        init();
    }

    public void setTextWheez(String text) {
        mMessageWheez.setText(text);
    }

    public void setTextWheez(SpannableString text) {
        mMessageWheez.setText(text);
    }

    public void setBackgroundTextWheez(int color){
        mLayoutMessageWheez.setBackgroundColor(color);
    }

    public void showTextWheez() {
        mLayoutMessageWheez.setVisibility(VISIBLE);
    }

    public void hideTextWheez(){
        mLayoutMessageWheez.setVisibility(GONE);
    }

    /**
     * Stored for when the cursor is created, and applied right away if it already exists; the two
     * setters below follow the same rule for the hint.
     */
    public void setLineWidth(float mCursorWidth) {
        this.mCursorWidth = mCursorWidth;

        if (mCursor != null) {
            mCursor.setLineWidth(this.mCursorWidth);
        }
    }

    public void setDottedLineWidth(float mCursorHintWidth) {
        this.mCursorHintWidth = mCursorHintWidth;

        if (mCursorHint != null) {
            mCursorHint.setDottedLineWidth(this.mCursorHintWidth);
        }
    }
    public void setDottedLineSpace(float spaceSize){
        this.mCursorHintSpace = spaceSize;

        if (mCursorHint != null) {
            mCursorHint.setDottedLineSpace(this.mCursorHintSpace);
        }
    }

    /**
     * Needs mWzStep set. Example of pairing: five elements A to E give the pairs (A,B) and (C,D);
     * E has no partner, so the loop stops there.
     */
    public void init() {
        mWheezItems = new ArrayList<>();
        currentWheezItem = 0;

        if (mWzStep.getWzElements().size() >= 4) {
            setModeAutresChoix(true);
        }

        // Elements are paired two by two; a trailing unpaired element is dropped
        for (Iterator<WzElement> itr = mWzStep.getWzElements().iterator(); itr.hasNext(); ) {
            WzElement wzElement1 = itr.next();
            WzElement wzElement2 = null;
            if (itr.hasNext()) {
                wzElement2 = itr.next();
            }
            if (wzElement2 == null) {
                break;
            }
            WheezItem wheezItem = new WheezItem();
            wheezItem.wzElementLeft = wzElement1;
            wheezItem.wzElementRight = wzElement2;
            mWheezItems.add(wheezItem);

            // Warms Picasso's cache so the placeholders appear at once; the same two URLs are
            // requested again for each pair.
            Picasso.with(mContext).load(placeHolderWheezOffUrl).fetch();
            Picasso.with(mContext).load(placeHolderWheezOnUrl).fetch();
        }

        // A step with fewer than two elements gives no pair, so updateWheez never runs and the
        // cursor and labels are never set up.
        if (mWheezItems != null && !mWheezItems.isEmpty()) {
            updateWheez();
        }
    }

    /**
     * Called from updateWheez straight after the image requests are queued, not when they finish;
     * the mCursor null check makes the setup below run only on the first call.
     */
    private void initAfterImageLoad() {
        if (mCursor == null) {

            // The cursor and the hint share these params, so both fill the padded cursor layout.
            LayoutParams cursorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            cursorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mCursor = new WheezCursor(getContext());

            if (mCursorWidth > 0) {
                mCursor.setLineWidth(mCursorWidth);
            }

            mCursor.setLayoutParams(cursorParams);
            // Kept invisible until playAnimation shows it.
            mCursor.setVisibility(INVISIBLE);

            mCursorLayout.addView(mCursor);

            mCursorHint = new WheezCursorHint(getContext());

            if (mCursorHintWidth > 0) {
                mCursorHint.setDottedLineWidth(mCursorHintWidth);
            }

            if (mCursorHintSpace > 0){
                mCursorHint.setDottedLineSpace(mCursorHintSpace);
            }

            mCursorHint.setVisibility(GONE);
            mCursorHint.setLayoutParams(cursorParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mCursorHint.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            mCursorLayout.addView(mCursorHint);

            // Puts both labels above the image and cursor layers so that they draw on top and get
            // touches first.
            mLabelViewHolder.layoutLabelTopLeft.bringToFront();
            mLabelViewHolder.layoutLabelBottomRight.bringToFront();

            // From here on, cursor events come back through onRotate, updateZone, currentAngle and
            // onTouch.
            mCursor.setWheezCursorChangeListener(this);
            Log.d(TAG,"playTutorial="+playTutorial);

            // Label widths depend on mImagesLayout's position, which is known only after layout,
            // so they are set just before the first draw.
            mCursor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    WheezView.this.getViewTreeObserver().removeOnPreDrawListener(this);

                    mLabelViewHolder.updateLayoutParams();
                    return true;
                }
            });

            // Plays the entry animation once, after the first layout.
            mCursor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    WheezView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    playAnimation();
                }
            });

        }
        // Runs on every updateWheez, so the hint comes back while the mode is on;
        // showLabelAutresChoix skips it if it is already visible.
        if (modeAutresChoix) {
            mLabelViewHolder.showLabelAutresChoix();
        }
    }

    @Override
    public void onRotate(float degrees) {

    }

    @Override
    public void updateZone(WheezCursor.Direction direction) {

        // A single pair leaves nothing to switch. Example with three pairs: clockwise from index 2
        // gives 3, which wraps to 0; counterclockwise from 0 gives -1, which wraps to 2.
        if (mWheezItems != null && !mWheezItems.isEmpty() && mWheezItems.size() > 1) {
            switch (direction) {
                case COUNTERCLOCKWISE:
                    currentWheezItem--;
                    break;
                case CLOCKWISE:
                    currentWheezItem++;
                    break;
            }

            if (currentWheezItem < 0) {
                currentWheezItem = mWheezItems.size() - 1;
            } else if (currentWheezItem > mWheezItems.size() - 1) {
                currentWheezItem = 0;
            }

            updateWheez();
        }
    }

    /**
     * A remote image URL is preferred and the local image is the fallback; the left element goes
     * to mImages1 and the right element to the upper mImages2.
     */
    private void updateWheez() {
        WzElement wzElementLeft = mWheezItems.get(currentWheezItem).wzElementLeft;
        WzElement wzElementRight = mWheezItems.get(currentWheezItem).wzElementRight;

        if (!TextUtils.isEmpty(wzElementLeft.getImageUrl()))
            loadImage(wzElementLeft.getImageUrl(), mImages1, placeHolderWheezOffUrl);
        else
            loadImage(wzElementLeft.getImageLocale(), mImages1, placeHolderWheezOffUrl);

        if (!TextUtils.isEmpty(wzElementRight.getImageUrl()))
            loadImage(wzElementRight.getImageUrl(), mImages2, placeHolderWheezOnUrl);
        else
            loadImage(wzElementRight.getImageLocale(), mImages2, placeHolderWheezOnUrl);

        initAfterImageLoad();

        mLabelViewHolder.setTopLeftText(wzElementLeft);
        mLabelViewHolder.setBottomRightText(wzElementRight);
    }

    /**
     * fit() waits until the image view has a size, so both the placeholder and the image are
     * scaled to the square view.
     */
    private void loadImage(String imageUrl, WheezSquareImageView imageView, String placeHolder) {
        Picasso.with(mContext).load(placeHolder).fit().noFade().into(imageView);
        Picasso.with(mContext).load(imageUrl).fit().noFade().into(imageView);
    }

    /**
     * The upper image follows the cursor angle; during the tutorial, each reported angle also
     * triggers the next animation step.
     */
    @Override
    public void currentAngle(float angle) {
        mImages2.applyRotate(angle);

        if (mWheezAnimation != null) {
            mWheezAnimation.animate();
        }
    }

    @Override
    public void onTouch() {
        if (modeAutresChoix) {
            mCursorHint.hide();
            modeAutresChoix = false;
        }
    }

    /**
     * One displayed pair: left goes to the lower image and top-left label, right to the upper
     * image and bottom-right label.
     */
    private class WheezItem {
        WzElement wzElementLeft;
        WzElement wzElementRight;
    }

    /**
     * Field initialisers inflate the top-left label before the constructor body runs; the
     * bottom-right label is inflated in the constructor.
     */
    private class LabelViewHolder {
        private WzElement wzElementTopLeft;
        private WzElement wzElementBottomRight;
        private LinearLayout layoutLabelTopLeft = (LinearLayout) mInflater.inflate(R.layout.wheez_label, null);
        private TextViewFont labelTinyTextTopLeft = (TextViewFont) layoutLabelTopLeft.findViewById(R.id.labelTinyText);
        private TextViewFont labelBigTextTopLeft = (TextViewFont) layoutLabelTopLeft.findViewById(R.id.labelBigText);
        private final TextViewFont labelArrowTextTopLeft = (TextViewFont) layoutLabelTopLeft.findViewById(R.id.labelArrowText);
        private LinearLayout layoutLabelBottomRight;
        private final TextViewFont labelTinyTextBottomRight;
        private final TextViewFont labelBigTextBottomRight;
        private final TextViewFont labelArrowTextBottomRight;


        public LabelViewHolder() {
            // Disables the opposite label before reporting, so a quick tap on it cannot report the
            // other choice as well.
            layoutLabelTopLeft.setOnClickListener(new DebouncedOnClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    layoutLabelBottomRight.setEnabled(false);
                    if (wheezOnClickListener != null) {
                        wheezOnClickListener.onWheezItemSelected(wzElementTopLeft);
                    }
                }
            });
            // addView here is WheezView's own method, so the label becomes a direct child of this
            // view.
            addView(layoutLabelTopLeft);

            layoutLabelBottomRight = (LinearLayout) mInflater.inflate(R.layout.wheez_label, null);
            labelTinyTextBottomRight = (TextViewFont) layoutLabelBottomRight.findViewById(R.id.labelTinyText);
            labelBigTextBottomRight = (TextViewFont) layoutLabelBottomRight.findViewById(R.id.labelBigText);
            labelArrowTextBottomRight = (TextViewFont) layoutLabelBottomRight.findViewById(R.id.labelArrowText);

            layoutLabelBottomRight.setOnClickListener(new DebouncedOnClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    layoutLabelTopLeft.setEnabled(false);
                    if (wheezOnClickListener != null) {
                        wheezOnClickListener.onWheezItemSelected(wzElementBottomRight);
                    }
                }
            });

            addView(layoutLabelBottomRight);
        }

        /**
         * Each label spans from its side of the view to the centre of the square. Example: left 40
         * and width 400 give 40 + 200 = 240 px; one label is pinned top-left and the other
         * bottom-right.
         */
        public void updateLayoutParams() {
            int layoutLabelWidth = mImagesLayout.getLeft() + (mImagesLayout.getWidth() / 2);

            LayoutParams linearLayoutLabelLeftParams = new LayoutParams(layoutLabelWidth, LayoutParams.WRAP_CONTENT);
            linearLayoutLabelLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            linearLayoutLabelLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutLabelTopLeft.setLayoutParams(linearLayoutLabelLeftParams);

            LayoutParams linearLayoutLabelRightParams = new LayoutParams(layoutLabelWidth, LayoutParams.WRAP_CONTENT);
            linearLayoutLabelRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            linearLayoutLabelRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutLabelBottomRight.setLayoutParams(linearLayoutLabelRightParams);

        }

        /**
         * The tiny text is always set; the big text and its arrow appear only when the big text is
         * non-empty, and otherwise are cleared and hidden. The element is kept for the click
         * callback.
         */
        public void setTopLeftText(WzElement wzElement) {
            labelTinyTextTopLeft.setText(wzElement.getTinyText());
            if (!TextUtils.isEmpty(wzElement.getBigText())) {
                labelBigTextTopLeft.setText(wzElement.getBigText());
                labelArrowTextTopLeft.setVisibility(VISIBLE);
            }else {
                labelBigTextTopLeft.setText(null);
                labelArrowTextTopLeft.setVisibility(GONE);
            }

            this.wzElementTopLeft = wzElement;
        }

        public void setBottomRightText(WzElement wzElement) {
            labelTinyTextBottomRight.setText(wzElement.getTinyText());
            if (!TextUtils.isEmpty(wzElement.getBigText())) {
                labelBigTextBottomRight.setText(wzElement.getBigText());
                labelArrowTextBottomRight.setVisibility(VISIBLE);
            }else {
                labelBigTextBottomRight.setText(null);
                labelArrowTextBottomRight.setVisibility(GONE);
            }
            this.wzElementBottomRight = wzElement;
        }

        /**
         * Does nothing until initAfterImageLoad has created the hint.
         */
        public void showLabelAutresChoix() {
            if (mCursorHint != null && !mCursorHint.isVisible()) {
                mCursorHint.setText(getResources().getString(R.string.hintAutreChoix));
                mCursorHint.show();
            }
        }
    }

    /**
     * Only labels that are still INVISIBLE get animated in, the left one after 500 ms and the
     * right one after 1500 ms, so labels that are already shown are left alone.
     */
    private void playAnimation(){
        if ( mLabelViewHolder.layoutLabelTopLeft.getVisibility() == INVISIBLE) {
            mLabelViewHolder.layoutLabelTopLeft.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLabelViewHolder.layoutLabelTopLeft.setVisibility(VISIBLE);
                    mLabelViewHolder.layoutLabelTopLeft.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_left_label));
                }
            }, 500);

        }

        if ( mLabelViewHolder.layoutLabelBottomRight.getVisibility() == INVISIBLE) {
            mLabelViewHolder.layoutLabelBottomRight.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLabelViewHolder.layoutLabelBottomRight.setVisibility(VISIBLE);
                    mLabelViewHolder.layoutLabelBottomRight.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_right_label));
                }
            }, 1500);
        }

        // In tutorial mode the cursor appears after 1000 ms, between the two label entrances, and
        // the two turns start; otherwise the cursor is set to angle 0 and shown at once.
        if (playTutorial){
            mCursor.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCursor.setVisibility(VISIBLE);
                    mWheezAnimation = new WheezAnimation();
                    mWheezAnimation.start();
                }
            }, 1000);
        }else {
            mCursor.rotateWheez(0);
            mCursor.setVisibility(VISIBLE);
        }
    }

    /**
     * animate runs once from start and then again from currentAngle each time the cursor reports
     * an angle; every step posts one rotation of mAngle until mMaxRotation steps are done.
     */
    private class WheezAnimation {

        private static final float DEFAULT_ANGLE = 10f;
        float mAngle;
        int mMaxRotation;
        int mIndexRotation;

        public WheezAnimation() {
            this(DEFAULT_ANGLE);
        }

        public WheezAnimation(float angle) {
            mAngle = angle;
            // Two full turns
            mMaxRotation = (int)(720f / mAngle);
            mIndexRotation = 0;
        }

        public void start() {
            mCursor.setCanRotateOnTouch(false);
            animate();
        }

        public void animate() {
            // Fade out the hint message after the first full turn
            if (mIndexRotation == 360f / mAngle && mLayoutMessageWheez.getVisibility() == VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                mLayoutMessageWheez.startAnimation(animation);
                mLayoutMessageWheez.setVisibility(GONE);
            }

            if (mIndexRotation < mMaxRotation) {
                // Posted so that the rotation runs on a later pass of the message loop, not inside
                // the current cursor callback.
                mCursor.post(new Runnable() {
                    @Override
                    public void run() {
                        mCursor.rotateWheez(mAngle);
                    }
                });

                mIndexRotation++;
            } else {
                stop();
            }
        }

        /**
         * Shows the dotted hint, gives touch control back to the user, and clears the field so
         * that currentAngle stops driving the animation.
         */
        public void stop() {
            mCursorHint.show();
            mCursor.setCanRotateOnTouch(true);
            mWheezAnimation = null;
        }
    }

    /**
     * Receives the element of whichever label was tapped.
     */
    public interface WheezOnClickListener {
        void onWheezItemSelected(WzElement wzElement);
    }
}
