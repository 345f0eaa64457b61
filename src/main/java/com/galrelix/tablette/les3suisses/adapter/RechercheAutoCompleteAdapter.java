/*
 * Feeds an auto-complete field with search suggestions fetched from RechercheService. The Filter
 * from getFilter makes the service call in performFiltering. In publishResults it replaces
 * resultList and mQuery together, and getView then draws each entry: subtitle entries as section
 * headers, the others as the searchValue text with the matched query in bold. Empty or missing
 * results keep the previous list and only invalidate the data set.
 */
package com.galrelix.tablette.les3suisses.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.model.Recherche;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.RechercheService;
import com.galrelix.tablette.les3suisses.R;

import java.util.ArrayList;
import java.util.List;

public class RechercheAutoCompleteAdapter extends BaseAdapter implements Filterable {

    public static final String TAG = RechercheAutoCompleteAdapter.class.getSimpleName();

    private final Typeface mTypefaceOpenSansBold;

    private Context mContext;

    /**
     * Starts empty, so getCount returns 0 until a first non-empty result is published.
     */
    private List<Recherche> resultList = new ArrayList<Recherche>();

    /**
     * The query of the results in resultList, set on the UI thread when they are published, so
     * getView() never reads it as null.
     */
    private String mQuery;

    /**
     * Constructeur de la classe.
     * @param context   {@link Context}
     */
    public RechercheAutoCompleteAdapter(Context context) {
        mContext = context;
        mTypefaceOpenSansBold = Typeface.createFromAsset(mContext.getResources().getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
    }

    public String getMQuery() {
        return mQuery;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Recherche getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Recherche recherche = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but without attaching gives the row the parent's layout
            // parameters.
            convertView = inflater.inflate(R.layout.suggest_list_item, parent, false);
        }

        TextView textSearch = (TextView) convertView.findViewById(R.id.suggestSearchText);
        if (Recherche.TypeRecherche.SUBTITLE.equals(recherche.getType())) {
            textSearch.setTextAppearance(mContext, R.style.TextIndicator);
            textSearch.setBackgroundResource(R.color.activity_background);
            textSearch.setText(recherche.getTitle());
        } else {
            textSearch.setTextAppearance(mContext, R.style.TextSearch);
            textSearch.setBackgroundColor(Color.WHITE);
            String searchHint = mContext.getString(R.string.searchValue, recherche.getTitle());
            // mQuery is the query these results were found for.
            int startIndex = searchHint.toLowerCase().indexOf(mQuery.toLowerCase());
            int endIndex = startIndex + mQuery.length();
            // Falls back to plain text when the query is not in the hint, is empty, or runs past
            // the end of the hint.
            if ((startIndex < 0) || !(endIndex > startIndex) || !(searchHint.length() >= endIndex)) {
                textSearch.setText(searchHint);
            } else {
                SpannableStringBuilder str = new SpannableStringBuilder(searchHint);
                // Only the typeface's style flags reach the span.
                str.setSpan(new StyleSpan(mTypefaceOpenSansBold.getStyle()), startIndex, endIndex, 0);
                textSearch.setText(str);
            }
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new Filter. Under the Filter contract, performFiltering runs off the
        // UI thread and publishResults runs on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint, as when the field is cleared, returns empty results with a
                // count of 0.
                if (constraint != null) {
                    // The service is called directly here, on the filter's worker thread.
                    List<Recherche> recherches = findRecherches(constraint.toString());
                    Log.d(TAG, "recherches.size() = " + recherches.size());
                    filterResults.values = recherches;
                    filterResults.count = recherches.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.d(TAG, "results.count = " + results.count);
                if (results != null && results.count > 0) {
                    mQuery = constraint.toString();
                    // The unchecked cast holds because performFiltering stores only a
                    // List<Recherche> in values.
                    resultList = (List<Recherche>) results.values;
                    notifyDataSetChanged();
                } else {
                    // With no results, resultList is kept and the adapter only reports that its
                    // data is invalid.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<Recherche> findRecherches(String query) {
        return RechercheService.getInstance().get(query);
    }

}
