/*
 * Displays the collections of one Univers in a vertical RecyclerView. setUnivers has to be called
 * before the view is created, because onCreateView reads the field once to decide whether to
 * attach a CollectionAdapter. Every scroll of the list is forwarded to the ListViewScrollEvent
 * singleton. Each time the fragment resumes, it clears the static CollectionAdapter.LOCK flag.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.model.Univers;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.adapter.CollectionAdapter;
import com.galrelix.tablette.les3suisses.model.ListViewScrollEvent;

public class CollectionFragment extends Fragment {

    public static final String TAG = CollectionFragment.class.getSimpleName();
    private LayoutInflater mInflater;
    private RecyclerView mListViewCollections;
    private View rootView;
    /**
     * Set through setUnivers and read only in onCreateView, so a later change does not affect an
     * existing view.
     */
    private Univers univers;
    private CollectionAdapter mCollectionAdapter;

    public CollectionFragment() {
    }

    public void setUnivers(Univers univers) {
        this.univers = univers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        rootView = mInflater.inflate(R.layout.fragment_collections, container, false);

        mListViewCollections = (RecyclerView) rootView.findViewById(R.id.collections);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListViewCollections.setLayoutManager(linearLayoutManager);

        // With no univers, or a univers without collections, the RecyclerView is returned with a
        // layout manager but no adapter and no scroll listener.
        if (univers != null && !univers.getCollections().isEmpty()) {
            mCollectionAdapter = new CollectionAdapter(getActivity(), univers);
            mListViewCollections.setAdapter(mCollectionAdapter);
            mListViewCollections.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Called on every scroll callback, so one fling notifies the listener many
                    // times, once per small dx/dy step.
                    ListViewScrollEvent.getInstance().notifyListener();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // LOCK is a static shared by all CollectionAdapter instances, and it is cleared whenever
        // this fragment comes back to the foreground.
        CollectionAdapter.LOCK = false;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        // Drops the fragment's reference to the inflated hierarchy once the view is destroyed; a
        // later onCreateView inflates a new one.
        rootView = null;
        super.onDestroyView();
    }

}
