/*
 * Shows the account page. It lifts the avatar by a negative top margin of half of dp_150 and wires
 * five links. These open the profile, address book, email, password and newsletter URLs from the
 * Bouquet singleton, each through goToUrl. The root view reference is cleared in onDestroyView.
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

public class SelfCareMonCompteFragment extends SelfCareViewPagerFragment {

    public static final String TAG = SelfCareMonCompteFragment.class.getSimpleName();
    private LayoutInflater mInflater;

    private View mRootView;

    public SelfCareMonCompteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        mRootView = mInflater.inflate(R.layout.fragment_sc_mon_compte, container, false);

        // TODO : find a best way to do this
        SquareImageView imageView = (SquareImageView) mRootView.findViewById(R.id.avatar);
        // This cast works only if the avatar's parent in fragment_sc_mon_compte is a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.dp_50);
        // Example: 150 px for dp_150 gives 75, then -75 after negation. The avatar then overlaps
        // 75 px above its normal top edge.
        int marginTop = getResources().getDimensionPixelSize(R.dimen.dp_150)/2;
        marginTop = marginTop*-1;
        layoutParams.setMargins(marginLeft,marginTop,0,0);
        imageView.setLayoutParams(layoutParams);

        // A single listener maps each link id to one Bouquet URL. An unmatched id does nothing.
        View.OnClickListener onButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lienCoordonnees :
                        goToUrl(Bouquet.getInstance().getUrlScProfile()) ;
                        break;
                    case R.id.lienAdresses:
                        goToUrl(Bouquet.getInstance().getUrlScAdressbook()) ;
                        break;
                    case R.id.lienMail :
                        goToUrl(Bouquet.getInstance().getUrlScEmail()) ;
                        break;
                    case R.id.lienMotDePasse :
                        goToUrl(Bouquet.getInstance().getUrlScPassword()) ;
                        break;
                    case R.id.lienAbonnements :
                        goToUrl(Bouquet.getInstance().getUrlScNewsletter()) ;
                        break;
                }
            }
        };
        mRootView.findViewById(R.id.lienCoordonnees).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.lienAdresses).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.lienMail).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.lienMotDePasse).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.lienAbonnements).setOnClickListener(onButtonClick);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        // The fragment instance may survive its view, so the reference is released here.
        mRootView = null;
        super.onDestroyView();
    }
}
