/*
 * Builds a bottom bar of icon-and-label entries laid out on one grid row, with one entry
 * highlighted at a time. Construction inflates the bar layout, fills a list of menu items and
 * hands it to an inner adapter, which styles each cell red or black from the item's selected flag.
 * A tap clears every flag, sets the tapped one and asks the grid to redraw.
 */
package com.galrelix.tablette.les3suisses.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.galrelix.librairie.les3suisses.widget.TextViewFont;
import com.galrelix.tablette.les3suisses.R;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

public class BottomActionBarView extends FrameLayout {

    private LayoutInflater mInflater;
    private GridView mGridView;
    private Context mContext;

    public BottomActionBarView(Context context) {
        super(context, null);
        initBottomActionBar(context);
    }

    public BottomActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initBottomActionBar(context);
    }

    public BottomActionBarView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initBottomActionBar(context);
    }

    private void initBottomActionBar(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);

        // Inflated without a parent and then added explicitly, so the layout is a child of this
        // frame before the grid is looked up inside it.
        View inflatedView = mInflater.inflate(R.layout.bottom_actionbar, null);
        addView(inflatedView);

        mGridView = (GridView) findViewById(R.id.bottomBarGrid);

        List<GridMenuItem> gridMenuItems = new ArrayList<>();
        // Icons and labels are paired by index, and the loop runs over the icon array, so the
        // label array must be at least as long.
        int[] drawableId = { R.drawable.ic_home, R.drawable.ic_collection, R.drawable.ic_promotion, R.drawable.ic_scan };
        String[] label = { "Home", "Collection", "Soldes", "Scan" };

        for (int i = 0; i < drawableId.length; i++) {
            gridMenuItems.add(new GridMenuItem(drawableId[i], label[i], i == 0));
        }

        // One column per item keeps all entries on one row: four items give four columns.
        mGridView.setNumColumns(gridMenuItems.size());
        mGridView.setAdapter(new GridMenuAdapter(gridMenuItems));
    }

    /**
     * Lombok generates the getters and setters the adapter uses, plus a constructor taking
     * drawable, label and selected in field order.
     */
    @Data
    @AllArgsConstructor
    private class GridMenuItem {

        int drawable;
        String label;
        boolean selected;
    }

    private class GridMenuAdapter extends BaseAdapter {

        private List<GridMenuItem> items;

        public GridMenuAdapter(List<GridMenuItem> gridMenuItems) {

            this.items = gridMenuItems;
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public GridMenuItem getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled cell passed in by the grid is reused; only new cells are inflated and
            // tagged with a holder, so later binds skip the view lookups.
            View rowView = convertView;
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.bottom_actionbar_item, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.menu  = (ImageView) rowView.findViewById(R.id.iconMenu);
                viewHolder.label = (TextViewFont) rowView.findViewById(R.id.labelMenu);

                rowView.setTag(viewHolder);
            }

            // Set on every bind, not only at inflation, because a recycled cell may now stand for
            // a different position.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });

            ViewHolder       viewHolder   = (ViewHolder) rowView.getTag();
            final GridMenuItem gridMenuItem = getItem(position);
            viewHolder.menu.setImageResource(gridMenuItem.getDrawable());
            viewHolder.label.setText(gridMenuItem.getLabel());

            if (gridMenuItem.isSelected()) {
                viewHolder.label.setTextColor(mContext.getResources().getColor(R.color.coloris_rouge));
                viewHolder.menu.setColorFilter(getResources().getColor(R.color.coloris_rouge), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                viewHolder.label.setTextColor(Color.BLACK);
                // A fully transparent colour drawn with SRC_ATOP leaves the icon's pixels
                // unchanged, undoing a red tint a recycled cell may still carry.
                viewHolder.menu.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            }
            return rowView;
        }

        /**
         * Clearing every flag first keeps a single selection: tapping position 2 after 0 leaves
         * only Soldes selected, and the data-change notice makes the grid rebind both cells.
         */
        private void selectItem(int position) {

            for (GridMenuItem item : items) {
                item.setSelected(false);
            }

            items.get(position).setSelected(true);
            notifyDataSetChanged();
        }

        private class ViewHolder {

            ImageView   menu;
            TextViewFont label;
        }
    }
}
