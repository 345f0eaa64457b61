/*
 * Gives the self-care pages goToUrl, which puts the URL in a Bundle under "SELF_CARE_URL" and asks
 * HomeActivity to show the MON_3SUISSES_WEB fragment.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.util.Constante;

public abstract class SelfCareViewPagerFragment extends Fragment {
    // Opens the given self care URL through the home activity's navigation
    protected void goToUrl(String url) {
        // The page must be attached to a HomeActivity, or the cast below fails.
        Bundle bundle = new Bundle() ;
        bundle.putString("SELF_CARE_URL", url) ;
        ((HomeActivity) getActivity()).navigateTo(Constante.Fragments.MON_3SUISSES_WEB, bundle) ;
    }
}
