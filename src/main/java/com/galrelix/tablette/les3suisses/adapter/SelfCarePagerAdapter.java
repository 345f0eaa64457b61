/*
 * Supplies the self-care screen's pages to a ViewPager. The page count and the titles come from
 * the list given to the constructor, while getItem maps each position from 0 to 4 to a fixed
 * fragment type. Each getItem call builds a new fragment and records it in a sparse array keyed by
 * position, and destroyItem blanks that slot before the superclass removes the fragment. The
 * aides-et-services page also gets its web address as an argument, read from the Bouquet singleton
 * when the page is built.
 */
package com.galrelix.tablette.les3suisses.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.tablette.les3suisses.fragment.SelfCareAidesEtServicesWebFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareCarte4EFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareMenuFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareMesCommandesFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareMonCompteFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareViewPagerFragment;

import java.util.List;

public class SelfCarePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The size of this list alone sets how many pages the pager shows, so its order has to match
     * the ID_ position constants below.
     */
    private List<String> mTitles;
    /**
     * Fragments created so far, by position. A slot reads null once destroyItem has run for it.
     */
    private SparseArray<SelfCareViewPagerFragment> mSelfCareViewPagerFragments;

    /**
     * Page positions, matched directly against the position argument in getItem.
     */
    public static final int ID_VUE_ENSEMBLE = 0;
    public static final int ID_MON_COMPTE = 1;
    public static final int ID_MES_COMMANDES = 2;
    public static final int ID_CARTE_4E = 3;
    public static final int ID_AIDES_ET_SERVICES = 4;

    public SelfCarePagerAdapter(FragmentManager fragmentManager, List<String> titles) {
        super(fragmentManager);
        mSelfCareViewPagerFragments = new SparseArray<>();
        mTitles = titles;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public SelfCareViewPagerFragment getItem(int position) {
        // A position with no case leaves this null, and that null is what gets stored and
        // returned.
        SelfCareViewPagerFragment fragment = null;
        switch (position) {
            case ID_VUE_ENSEMBLE:
                fragment = new SelfCareMenuFragment();
                break;
            case ID_MON_COMPTE:
                fragment = new SelfCareMonCompteFragment();
                break;
            case ID_MES_COMMANDES:
                fragment = new SelfCareMesCommandesFragment();
                break;
            case ID_CARTE_4E:
                fragment = new SelfCareCarte4EFragment();
                break;
            case ID_AIDES_ET_SERVICES:
                fragment = new SelfCareAidesEtServicesWebFragment();
                // The address is read from Bouquet at the moment this page is created and travels
                // in the SELF_CARE_URL argument.
                Bundle args = new Bundle();
                args.putString("SELF_CARE_URL", Bouquet.getInstance().getUrlScAidesEtServices());
                fragment.setArguments(args);
                break;
        }
        // The fragment is stored and then read back, so the value returned is the object just
        // created.
        mSelfCareViewPagerFragments.put(position, fragment);
        return mSelfCareViewPagerFragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The slot is set to null rather than removed, so the key stays in the array but reads as
        // empty.
        mSelfCareViewPagerFragments.put(position, null);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
