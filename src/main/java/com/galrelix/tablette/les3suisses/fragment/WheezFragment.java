/*
 * Shows one step of the wheez chain in a WheezView and turns a selection into the next screen.
 * onCreateView reads the step id and step count from the arguments, loads that step (or the
 * default step when no id is given) from WebService3S, and builds the label from the choices
 * stored so far. A selection is stored under the current step count and tracked. It then leads to
 * MIXPRODUIT when the chosen element has no next step, or otherwise to a new WheezFragment for the
 * next step with the count raised by one.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.model.WzElement;
import com.galrelix.librairie.les3suisses.model.WzStep;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.librairie.les3suisses.widget.BackgroundButtonDrawable;
import com.galrelix.librairie.les3suisses.widget.TextViewFont;
import com.galrelix.librairie.les3suisses.widget.WheezView;
import com.galrelix.tablette.les3suisses.BtocApplication;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.DebugActivity;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.util.Constante;

public class WheezFragment extends Fragment implements WheezView.WheezOnClickListener {

    public static final String TAG = WheezFragment.class.getSimpleName();

    public static final String PARAM_ID_STEP = "PARAM_ID_STEP";
    public static final String PARAM_ID_EVENT_AD4SCREEN = "PARAM_ID_EVENT_AD4SCREEN";
    public static final String PARAM_COUNT_NB_STEP = "PARAM_COUNT_NB_STEP";

    /**
     * Static and rewritten on every onCreateView, so it reflects the most recently created
     * instance: true only when PARAM_COUNT_NB_STEP is 1.
     */
    public static boolean playTutorial = true;

    /**
     * Shared by all instances: set by the first selection and cleared in onResume, so further taps
     * are ignored until a wheez fragment resumes again.
     */
    private static boolean WHEEZ_SELECTED_LOCK = false;

    private View rootView;
    /**
     * Step number of this screen, taken from PARAM_COUNT_NB_STEP and used as the key for the
     * element chosen here.
     */
    private int mCountNbStep;

    public int getMCountNbStep() {
        return mCountNbStep;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_wheez, container, false);

        TextViewFont mWheezLabel = (TextViewFont)rootView.findViewById(R.id.wheezLabel);
        WheezView mWheezView = (WheezView)rootView.findViewById(R.id.wheez);

        if( "debug".equals("release") ) {
            ImageView btnAppInfos = (ImageView) rootView.findViewById(R.id.btnAppInfos);
            ImageView btnAddProduct = (ImageView) rootView.findViewById(R.id.btnAppAddProduct);
            btnAppInfos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), DebugActivity.class));
                }
            });
            btnAppInfos.setVisibility(View.VISIBLE);
            btnAddProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeActivity)getActivity()).navigateTo(Constante.Fragments.CDE);
                }
            });
            btnAddProduct.setVisibility(View.VISIBLE);
        }

        // getInt returns 0 when the key is missing, which leaves the tutorial off.
        playTutorial = getArguments().getInt(PARAM_COUNT_NB_STEP) == 1;

        mWheezView.setWheezOnClickListener(this);
        // The drawn line width is the sum of the dp_6 and dp_1_5 dimensions.
        mWheezView.setLineWidth(getResources().getDimension(R.dimen.dp_6) + getResources().getDimension(R.dimen.dp_1_5));
        mWheezView.setDottedLineWidth(getResources().getDimension(R.dimen.dp_4));
        mWheezView.setDottedLineSpace(getResources().getDimension(R.dimen.dp_10));
        mWheezView.setPlayTutorial(playTutorial);

        if( playTutorial ) {
            addWheezMessage(mWheezView);
        }

        String idStep = null;

        if( getArguments() != null) {
            idStep = getArguments().getString(PARAM_ID_STEP);
            mCountNbStep = getArguments().getInt(PARAM_COUNT_NB_STEP);
        }
        // Runs before initWheezLabel, which reads the stored elements, so the label is built from
        // the store as it stands after clearing for this step count.
        WebService3S.getInstance().clearWzElements(mCountNbStep);

        initWheezLabel(mWheezLabel);

        // The label always shows on the first step (no step id); on later steps it is hidden when
        // the wheez data turns the sentence off.
        if(!WebService3S.getInstance().getWheez().isShowsentencewheez()
                && !TextUtils.isEmpty(idStep) ) {
            mWheezLabel.setVisibility(View.GONE);
        }

        WzStep wzStep;
        if( TextUtils.isEmpty(idStep) ) {
            wzStep = WebService3S.getInstance().getWheez().getWzStep();
        } else {
            wzStep = WebService3S.getInstance().getWheez().getWzStep(idStep);
        }

        mWheezView.setWzStep(wzStep);

        TextView btnCollection = (TextView)rootView.findViewById(R.id.btnCollection);
        // The collection button appears only on the first step, with a BackgroundButtonDrawable
        // background.
        if( TextUtils.isEmpty(idStep) ) {
            btnCollection.findViewById(R.id.btnCollection).setBackground(new BackgroundButtonDrawable());
            btnCollection.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Puts a bold-italic span over the first occurrence of the bold substring inside the tutorial
     * message; a message "Touch the wheel" with bold part "wheel" gives start 10 and end 15. The
     * background colour and display are applied even when the message is empty.
     */
    private void addWheezMessage(WheezView mWheezView) {
        String messageWheez = getString(R.string.wheezMessage);
        String messageWheezBold = getString(R.string.wheezMessageBold);
        Typeface typefaceOpenSansBoldItalic = Typeface
                .createFromAsset(getResources().getAssets(), "fonts/OpenSans/OpenSans-BoldItalic.ttf");

        if( !TextUtils.isEmpty(messageWheez) ) {
            SpannableString text = new SpannableString(messageWheez);

            int start = messageWheez.indexOf(messageWheezBold);
            int end = start + messageWheezBold.length();
            text.setSpan(new StyleSpan(typefaceOpenSansBoldItalic.getStyle()), start, end, 0);

            mWheezView.setTextWheez(text);
        }

        mWheezView.setBackgroundTextWheez(getResources().getColor(R.color.wheez_background));
        mWheezView.showTextWheez();
    }

    @Override
    public void onResume() {
        super.onResume();

        WHEEZ_SELECTED_LOCK = false;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Puts italic style over the label, then adds a bold-italic span for each stored element where
     * its lowercased big text first appears; the label "je cherche une robe" with big text "Robe"
     * gives start 15 and end 19.
     */
    private void initWheezLabel(TextViewFont mWheezLabel) {
        Typeface typefaceOpenSansBoldItalic = Typeface
                .createFromAsset(getResources().getAssets(), "fonts/OpenSans/OpenSans-BoldItalic.ttf");

        Typeface typefaceOpenSansItalic = Typeface
                .createFromAsset(getResources().getAssets(), "fonts/OpenSans/OpenSans-Italic.ttf");

        String wheezLabel = WebService3S.getInstance().getWheezLabel();

        if( !TextUtils.isEmpty(wheezLabel) ) {
            SpannableString text = new SpannableString(wheezLabel);
            text.setSpan(new StyleSpan(typefaceOpenSansItalic.getStyle()), 0, text.length()-1, 0);

            for(WzElement wzElement : WebService3S.getInstance().getWzElements().values()) {
                int start = wheezLabel.indexOf(wzElement.getBigText().toLowerCase());
                int end = start + wzElement.getBigText().length();
                text.setSpan(new StyleSpan(typefaceOpenSansBoldItalic.getStyle()), start, end, 0);
            }

            mWheezLabel.setText(text);
        }
    }

    @Override
    public void onWheezItemSelected(WzElement wzElement) {
        wheezSelected(wzElement);
    }

    /**
     * Handles a selection only while the lock is free. The element is put under the current step
     * count, replacing any earlier choice for that step, then tracked with the label strings held
     * by BtocApplication before navigation.
     */
    public void wheezSelected(WzElement wzElement) {


        if( !WHEEZ_SELECTED_LOCK ) {
            WHEEZ_SELECTED_LOCK = true;

            Bundle args = new Bundle();

            WebService3S.getInstance().getWzElements().put(mCountNbStep, wzElement);
            Log.d(TAG, "mCountNbStep = " + mCountNbStep);
            Log.d(TAG, "dimensions = " + WebService3S.getInstance().getDimensions());

            String[] wheezLabelForTrackEvent = ((BtocApplication)getActivity().getApplication()).getWheezLabelForTrackEvent();
            if( wheezLabelForTrackEvent != null )
                Log.d(TAG, "wheezLabelForTrackEvent = " + TextUtils.join(";", wheezLabelForTrackEvent));

            ((HomeActivity) getActivity()).trackEvent( wzElement.getIdEventAd4Screen(), wheezLabelForTrackEvent);

            // An element without a next step id ends the chain: random elements are switched off
            // and the MIXPRODUIT fragment opens.
            if (TextUtils.isEmpty(wzElement.getIdStep())) {
                WebService3S.getInstance().setWzElementsRandom(false);
                ((HomeActivity) getActivity()).navigateTo(Constante.Fragments.MIXPRODUIT);
            } else {
                args.putString(PARAM_ID_STEP, wzElement.getIdStep());
                args.putLong(PARAM_ID_EVENT_AD4SCREEN, wzElement.getIdEventAd4Screen());
                // The pre-increment also raises this fragment's own count; from step 1, the next
                // fragment receives 2.
                args.putInt(PARAM_COUNT_NB_STEP, ++mCountNbStep);
                ((HomeActivity) getActivity()).navigateTo(Constante.Fragments.WHEEZ, args);
            }
        }
    }

}
