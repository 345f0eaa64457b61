/*
 * Shows search suggestions in a list backed by a cursor. The cursor supplies only the row count
 * and position, while the displayed data is read from the parallel dataSearch list at the same
 * index. Subtitle entries render as section headers; other entries show the searchValue text with
 * the part matching the query in bold.
 */
package com.galrelix.tablette.les3suisses.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.model.Recherche;
import com.galrelix.tablette.les3suisses.R;

import java.util.List;

public class RechercheAdapter extends CursorAdapter {

    public static final String TAG = RechercheAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    private final Typeface mTypefaceOpenSansBold;

    /**
     * The query whose match is highlighted in each suggestion; it is fixed for the life of the
     * adapter.
     */
    private final String mQuery;

    private final Context mContext;

    private List<Recherche> dataSearch;

    /**
     * Constructeur de la classe.
     *
     * @param context     {@link Context}
     * @param c           {@link MatrixCursor}
     * @param dataSearch  {@link List<Recherche>}
     * @param mQuery      {@link String}
     */
    public RechercheAdapter(Context context, MatrixCursor c, List<Recherche> dataSearch, String mQuery) {
        // autoRequery is false, so the cursor is not requeried when its content changes.
        super(context, c, false);
        this.dataSearch = dataSearch;
        this.mContext = context;
        this.mQuery = mQuery;
        mInflater = LayoutInflater.from(context);
        mTypefaceOpenSansBold = Typeface.createFromAsset(mContext.getResources().getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // All rows share one layout, and bindView restyles it for each row.
        return mInflater.inflate(R.layout.suggest_list_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if ((dataSearch != null) && (!dataSearch.isEmpty())) {
            // Row data comes from dataSearch at the cursor's position, so the list and the cursor
            // must keep the same order and length.
            final Recherche recherche = dataSearch.get(cursor.getPosition());
            TextView textSearch = (TextView) view.findViewById(R.id.suggestSearchText);
            if (Recherche.TypeRecherche.SUBTITLE.equals(recherche.getType())) {
                textSearch.setTextAppearance(mContext, R.style.TextIndicator);
                textSearch.setBackgroundResource(R.color.activity_background);
                textSearch.setText(recherche.getTitle());
            } else {
                textSearch.setTextAppearance(mContext, R.style.TextSearch);
                textSearch.setBackgroundColor(Color.WHITE);
                String searchHint = mContext.getString(R.string.searchValue, recherche.getTitle());
                // Matching ignores case by comparing lowercase copies; the query "rob" in a hint
                // containing "Robe" puts the bold span over "Rob". The check below falls back to
                // plain text when there is no match, when the query is empty (end equals start),
                // or when the end passes the hint, which can happen because lowercasing may change
                // a string's length.
                int startIndex = searchHint.toLowerCase().indexOf(mQuery.toLowerCase());
                int endIndex = startIndex + mQuery.length();
                if ((startIndex < 0) || !(endIndex > startIndex) || !(searchHint.length() >= endIndex)) {
                    textSearch.setText(searchHint);
                } else {
                    SpannableStringBuilder str = new SpannableStringBuilder(searchHint);
                    // StyleSpan takes only the typeface's style flags, not the font file itself.
                    str.setSpan(new StyleSpan(mTypefaceOpenSansBold.getStyle()), startIndex, endIndex, 0);
                    textSearch.setText(str);
                }
            }
        }
    }

}
