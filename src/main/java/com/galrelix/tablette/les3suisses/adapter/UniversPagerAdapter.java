/*
 * Feeds a ViewPager one CollectionFragment per Univers in the list given to the constructor, and
 * uses each univers's title as its page title. Each getItem call builds a new fragment bound to
 * its univers and records it by position in a sparse array. destroyItem blanks that slot before
 * letting the superclass remove the fragment.
 */
package com.galrelix.tablette.les3suisses.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.model.Univers;
import com.galrelix.tablette.les3suisses.fragment.CollectionFragment;

import java.util.List;

public class UniversPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Sets both the page count and the page titles, and is indexed by pager position.
     */
    private List<Univers> mUnivers;
    private SparseArray<CollectionFragment> mCollectionFragments;

    public UniversPagerAdapter(FragmentManager fragmentManager, List<Univers> listUnivers) {
        super(fragmentManager);
        mCollectionFragments = new SparseArray<>();
        mUnivers = listUnivers;
    }

    @Override
    public int getCount() {
        return mUnivers.size();
    }

    @Override
    public CollectionFragment getItem(int position) {
        CollectionFragment collectionFragment = new CollectionFragment();
        collectionFragment.setUnivers(mUnivers.get(position));
        mCollectionFragments.put(position, collectionFragment);
        return mCollectionFragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key stays in the array with a null value, so the slot reads as empty after
        // destruction.
        mCollectionFragments.put(position, null);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mUnivers.get(position).getTitle();
    }
}
