/*
 * Shows the loyalty card page. It inflates the layout, lifts the avatar image by a negative top
 * margin of half of dp_150, and wires three links. Each link opens a URL from the Bouquet
 * singleton through goToUrl. The benefits link first reports an event through UpdateDeviceInfo,
 * passing the hosting activity's A4S object, so the host must be a
 * BroadcastReceiverFragmentActivity. onDestroyView drops the root view reference.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.SquareImageView;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.BroadcastReceiverFragmentActivity;
import com.galrelix.tablette.les3suisses.util.UpdateDeviceInfo;

public class SelfCareCarte4EFragment extends SelfCareViewPagerFragment {

    public static final String TAG = SelfCareCarte4EFragment.class.getSimpleName();
    private LayoutInflater mInflater;
    private View mRootView;

    public SelfCareCarte4EFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        mRootView = mInflater.inflate(R.layout.fragment_sc_carte_4e, container, false);

        // TODO : find a best way to do this
        SquareImageView imageView = (SquareImageView) mRootView.findViewById(R.id.avatar);
        // The cast requires the avatar's parent in this layout to be a RelativeLayout; any other
        // parent type throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.dp_50);
        // Example: if dp_150 resolves to 300 px, marginTop becomes 150 and then -150, so the image
        // is drawn 150 px above its laid-out top.
        int marginTop = getResources().getDimensionPixelSize(R.dimen.dp_150)/2;
        marginTop = marginTop*-1;
        layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        imageView.setLayoutParams(layoutParams);

        // One listener serves all three links and dispatches on the clicked view's id. An id that
        // is not listed does nothing.
        View.OnClickListener onButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lienEspace4E :
                        goToUrl(Bouquet.getInstance().getUrlSc4eFidelityCard());
                        break;
                    case R.id.lienAvantage4E :
                        // The device info update is sent before navigation, using the activity's
                        // A4S object.
                        UpdateDeviceInfo.carte4EtoileInfo(((BroadcastReceiverFragmentActivity)getActivity()).getA4S());
                        goToUrl(Bouquet.getInstance().getUrlSc4eBenefits());
                        break;
                    case R.id.lienOffres4E :
                        goToUrl(Bouquet.getInstance().getUrlSc4eOffers());
                        break;
                }
            }
        };
        mRootView.findViewById(R.id.lienEspace4E).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.lienAvantage4E).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.lienOffres4E).setOnClickListener(onButtonClick);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        // The fragment can outlive its view, for example while the pager keeps it. Clearing the
        // field keeps it from holding a destroyed view hierarchy.
        mRootView = null;
        super.onDestroyView();
    }
}
