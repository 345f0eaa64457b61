/*
 * Shows a list of FAQ entries taken from the WebService3S singleton, with a header whose title
 * gives the FAQ count (0 when the list is null) and a footer whose button opens the phone dialer.
 * Clicking a row toggles its expandable part. When the row expands, the list scrolls that row to
 * the top once the expansion has had time to run. The header and footer are inflated first and
 * attached to the list before its adapter is set.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.librairie.les3suisses.widget.ExpandableView;
import com.galrelix.librairie.les3suisses.widget.TextViewFont;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.adapter.SCAidesEtServicesAdapter;

public class SelfCareAidesEtServicesFragment extends SelfCareViewPagerFragment {

    public static final String TAG = SelfCareAidesEtServicesFragment.class.getSimpleName();
    private LayoutInflater mInflater;
    private ListView mListAides;
    private View mHeaderView;
    private View mFooterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View rootView = mInflater.inflate(R.layout.fragment_sc_aides_et_services, container, false);

        // Header and footer are inflated without a parent because the ListView adopts them later
        // through addHeaderView and addFooterView.
        mHeaderView = mInflater.inflate(R.layout.list_header_view_aides_et_services, null, false);
        mFooterView = mInflater.inflate(R.layout.list_footer_view_aides_et_services, null, false);

        ((TextViewFont) mHeaderView.findViewById(R.id.titleFaq)).setText(
                getString(R.string.titleFaq, WebService3S.getInstance().getFaqs() == null ? 0 : WebService3S.getInstance().getFaqs().size()));

        mFooterView.findViewById(R.id.btnTelephone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.telForCallIntent)));
                startActivity(intent);
            }
        });

        mListAides = (ListView) rootView.findViewById(R.id.listAides);
        mListAides.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rows whose view is not an ExpandableView are ignored.
                if (view instanceof ExpandableView) {
                    // The flag returned by toggle() is read as "now expanded". Only that case
                    // scrolls, so collapsing a row leaves the list where it is.
                    final boolean expand = ((ExpandableView) view.findViewById(R.id.expandableView)).toggle();
                    if (expand){
                        // Scroll the expanded item to the top once the expand animation has run
                        view.findViewById(R.id.expandableView).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The position counts the header as a list row, which matches how
                                // ListView numbers rows, so the clicked row itself is scrolled to
                                // offset 0 over 250 ms.
                                mListAides.smoothScrollToPositionFromTop(position, 0, 250);
                            }
                        }, 250L);
                    }

                }
            }
        });
        // On older Android releases addHeaderView throws if it is called after setAdapter, so the
        // order here matters.
        mListAides.addHeaderView(mHeaderView);
        mListAides.addFooterView(mFooterView);
        mListAides.setAdapter(new SCAidesEtServicesAdapter(getActivity().getApplicationContext(), WebService3S.getInstance().getFaqs()));

        return rootView;
    }

}
