/*
 * Builds the app's screen fragments, each a new instance whose arguments are set before it is
 * returned, and reads back whichever fragment currently occupies the fragment_container view.
 * Builders that take a Bundle pass the caller's bundle on as it is, or set no arguments when it is
 * null. Builders that take strings create a fresh bundle and store each string under a fixed key.
 * Only getWheezFragment supplies a default value, a step count of one, when the caller's bundle
 * lacks it.
 */
package com.galrelix.tablette.les3suisses.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.fragment.CollectionWebFragment;
import com.galrelix.tablette.les3suisses.fragment.LinkWebViewFragment;
import com.galrelix.tablette.les3suisses.fragment.MixProduitWebFragment;
import com.galrelix.tablette.les3suisses.fragment.SearchFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareWebFragment;
import com.galrelix.tablette.les3suisses.fragment.UniversFragment;
import com.galrelix.tablette.les3suisses.fragment.WheezFragment;

public class FragmentFactory {

    /**
     * These are the bundle keys under which getSearchFragment stores its two strings; because they
     * are public, the arguments can be read elsewhere with the same names.
     */
    public static final String SEARCH_QUERY = "SEARCH_QUERY";
    public static final String SEARCH_QUERY_LINK = "SEARCH_QUERY_LINK";

    /**
     * Returns the fragment currently held in R.id.fragment_container, or null when the container
     * holds none, so the result must be checked before use.
     */
    public static Fragment getCurrentFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(
                R.id.fragment_container);
    }

    /**
     * A bundle holding PARAM_COUNT_NB_STEP is used as it is. Without one (no bundle, or the menu's
     * empty bundle), a fresh bundle with that step count set to 1 starts the wheel.
     */
    public static Fragment getWheezFragment(Bundle bundle) {
        Fragment fragment = new WheezFragment();
        // The null test comes first, so a null bundle never reaches containsKey. A bundle with
        // other keys but no step count is dropped entirely, not merged into the new one.
        if (bundle != null && bundle.containsKey("PARAM_COUNT_NB_STEP")) {
            fragment.setArguments(bundle);
        } else {
            Bundle countBundle = new Bundle();
            countBundle.putInt("PARAM_COUNT_NB_STEP", 1);
            fragment.setArguments(countBundle);
        }
        return fragment;
    }

    public static Fragment getProductLinkWebViewFragment(Bundle bundle) {
        Fragment fragment = new LinkWebViewFragment();
        // With a null bundle, setArguments is skipped and the fragment's getArguments() stays
        // null, unlike getWheezFragment, which always sets arguments.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static Fragment getMixproduitWebViewFragment(String url) {
        Fragment fragment = new MixProduitWebFragment();
        // The url is stored without checks; a null url is kept as a null MIXPRODUIT_URL entry.
        Bundle bundle = new Bundle();
        bundle.putString("MIXPRODUIT_URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment getCollectionFragment(Bundle bundle) {
        Fragment universFragment = new UniversFragment();
        // Follows the same null rule as getProductLinkWebViewFragment.
        if (bundle != null) {
            universFragment.setArguments(bundle);
        }
        return universFragment;
    }

    public static Fragment getCollectionWebViewFragment(String url) {
        Fragment collectionWebFragment = new CollectionWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("COLLECTION_URL", url);
        collectionWebFragment.setArguments(bundle);
        return collectionWebFragment;
    }

    public static Fragment getSearchFragment(String searchQuery,
            String searchQueryLink) {
        Fragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        // Both strings are stored even when null, so both keys are always present in the
        // arguments.
        bundle.putString(SEARCH_QUERY, searchQuery);
        bundle.putString(SEARCH_QUERY_LINK, searchQueryLink);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    public static Fragment getSelfCareWebViewFragment(Bundle bundle) {
        Fragment selfCareWebFragment = new SelfCareWebFragment();
        // Follows the same null rule as getProductLinkWebViewFragment: no arguments are set for a
        // null bundle.
        if (bundle != null) {
            selfCareWebFragment.setArguments(bundle);
        }
        return selfCareWebFragment;
    }

}
