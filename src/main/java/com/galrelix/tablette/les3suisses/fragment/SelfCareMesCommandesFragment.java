/*
 * Shows the orders page. Like the other self-care pages, it lifts the avatar by a negative top
 * margin of half of dp_150. Its two links open the order tracking and return/exchange URLs from
 * the Bouquet singleton through goToUrl. The root view reference is cleared when the view is
 * destroyed.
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

public class SelfCareMesCommandesFragment extends SelfCareViewPagerFragment {

    public static final String TAG = SelfCareMesCommandesFragment.class.getSimpleName();

    private View mRootView;
    private LayoutInflater mInflater;

    public SelfCareMesCommandesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        mRootView = mInflater.inflate(R.layout.fragment_sc_mes_commandes, container, false);

        // TODO : find a best way to do this
        SquareImageView imageView = (SquareImageView) mRootView.findViewById(R.id.avatar);
        // The avatar must sit in a RelativeLayout; otherwise this cast fails.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.dp_50);
        // With dp_150 at 200 px, the top margin is 100 and then -100, so the image rises 100 px.
        // An odd pixel size is truncated by the integer division.
        int marginTop = getResources().getDimensionPixelSize(R.dimen.dp_150)/2;
        marginTop = marginTop*-1;
        layoutParams.setMargins(marginLeft,marginTop,0,0);
        imageView.setLayoutParams(layoutParams);

        // One listener handles both links by view id. Clicks on any other id are ignored.
        View.OnClickListener onButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lienSuiviCommandes :
                        goToUrl(Bouquet.getInstance().getUrlScOrders()) ;
                        break;
                    case R.id.lienRetourEchange :
                        goToUrl(Bouquet.getInstance().getUrlScOrdersBack()) ;
                        break;
                }
            }
        };
        mRootView.findViewById(R.id.lienSuiviCommandes).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.lienRetourEchange).setOnClickListener(onButtonClick);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        // Clears the reference so that the retained fragment does not keep the destroyed view tree
        // alive.
        mRootView = null;
        super.onDestroyView();
    }
}
