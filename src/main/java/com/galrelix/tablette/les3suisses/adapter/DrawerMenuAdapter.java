/*
 * Feeds an ExpandableListView drawer from a list of holders, each pairing an action-bar head item
 * with its child menu items. The constructor numbers the groups in list order. setSelectedIndex
 * uses those numbers to mark at most one head or one child as selected, then refreshes. The group
 * and child views colour themselves from the items' selected flags, and group rows also load an
 * icon with Picasso and rotate an arrow when their expanded state changes.
 */
package com.galrelix.tablette.les3suisses.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.model.MenuItem;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.TextViewFont;
import com.galrelix.tablette.les3suisses.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DrawerMenuAdapter extends BaseExpandableListAdapter {

    private List<ExpandableListItemHolder<ActionBarGridItem, MenuItem>> items;

    private final LayoutInflater mInflater;
    private Context mContext;

    public List<ExpandableListItemHolder<ActionBarGridItem, MenuItem>> getItems() {
        return items;
    }

    public DrawerMenuAdapter(Context context,
            List<ExpandableListItemHolder<ActionBarGridItem, MenuItem>> gridMenuItems) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        items = gridMenuItems;

        // Indices start at 0 in list order, so an item's index equals its group position as long
        // as the list is not reordered later.
        int indexGroup = 0;
        for (ExpandableListItemHolder<ActionBarGridItem, MenuItem> item : items) {
            item.setIndex(indexGroup++);
        }
    }

    /**
     * A childIndex of -1 or less selects the group head itself; otherwise it selects that child in
     * groupIndex and clears every head. For example, (2, 1) clears all heads, marks child 1 of
     * group 2 and clears every other child, while (2, -1) marks head 2 and clears all children.
     */
    public void setSelectedIndex(int groupIndex, int childIndex) {
        Log.d("DrawerMenuAdapter",
                "setSelectedIndex, group:" + groupIndex + ", child:" + childIndex);
        if (childIndex > -1) {
            for (ExpandableListItemHolder<ActionBarGridItem, MenuItem> item : items) {
                Boolean groupSelected = item.getIndex() == groupIndex;
                item.getHead().setSelected(false);
                List<MenuItem> children = item.getChildren();
                // Groups with a null child list are skipped here.
                if (children != null) {
                    if (groupSelected) {
                        for (int i = 0; i < children.size(); i++) {
                            children.get(i).setSelected(i == childIndex);
                        }
                    } else {
                        for (int i = 0; i < children.size(); i++) {
                            children.get(i).setSelected(false);
                        }
                    }
                }
            }
        } else {
            for (ExpandableListItemHolder<ActionBarGridItem, MenuItem> item : items) {
                item.getHead().setSelected(item.getIndex() == groupIndex);
                if (item.getChildren() != null) {
                    for (MenuItem child : item.getChildren()) {
                        child.setSelected(false);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first group whose head or any child is selected, or null when nothing is;
     * setSelectedIndex marks at most one item, so this is the group last chosen.
     */
    public ExpandableListItemHolder<ActionBarGridItem, MenuItem> getSelectedItem() {
        for (ExpandableListItemHolder<ActionBarGridItem, MenuItem> item : items) {
            if (item.getHead().isSelected()) {
                return item;
            } else {
                for (MenuItem child : item.getChildren()) {
                    if (child.isSelected()) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Falls back to ic_home when the item has no positive drawable id. That drawable is the
     * placeholder while a remote image loads, or the image itself when there is no URL. Loading
     * the resource through Picasso as well cancels a pending URL load on a recycled row.
     */
    private void loadActionBarIcon(ViewHolder viewHolder, ActionBarGridItem actionBarGridItem) {
        int drawableId;
        if (actionBarGridItem.getDrawableId() > 0) {
            drawableId = actionBarGridItem.getDrawableId();
        } else {
            drawableId = R.drawable.ic_home;
        }
        if (!TextUtils.isEmpty(actionBarGridItem.getImageUrl())) {
            Picasso.with(mContext.getApplicationContext())
                    .load(actionBarGridItem.getImageUrl())
                    .placeholder(drawableId)
                    .into(viewHolder.menu);
        } else {
            Picasso.with(mContext.getApplicationContext())
                    .load(drawableId)
                    .placeholder(drawableId)
                    .into(viewHolder.menu);
        }
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition).getHead();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // expanded is seeded with the row's current state when the row is created, so a new row
        // starts without animating.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rootView = rowView;
            viewHolder.menu = (ImageView) rowView.findViewById(R.id.iconMenu);
            viewHolder.expand = (ImageView) rowView.findViewById(R.id.iconExpand);
            viewHolder.label = (TextViewFont) rowView.findViewById(R.id.labelMenu);
            rowView.setTag(viewHolder);
            viewHolder.expanded = isExpanded;
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Hides the arrow for groups without children; this call expects getChildren to be
        // non-null.
        viewHolder.expand
                .setVisibility(items.get(groupPosition).getChildren().isEmpty() ? View.GONE
                : View.VISIBLE);

        ActionBarGridItem gridMenuItem = items.get(groupPosition).getHead();
        // The icon, like the label, arrow and colours, is set on every call: a recycled row may
        // have shown another group.
        loadActionBarIcon(viewHolder, gridMenuItem);

        viewHolder.label.setText(gridMenuItem.getLibelle());

        // Animates only when the state differs from the one last drawn in this holder, and
        // fillAfter keeps the arrow rotated after the animation ends. The last state lives on the
        // holder, not on the group, so a recycled row compares against whatever it last showed.
        if (viewHolder.expand.getVisibility() == View.VISIBLE
                && viewHolder.expanded != isExpanded) {
            Animation rotateImage = AnimationUtils.loadAnimation(mContext,
                    isExpanded ? R.anim.rotation_sideup : R.anim.rotation_sidedown);

            rotateImage.setFillEnabled(true);
            rotateImage.setFillAfter(true);

            viewHolder.expand.startAnimation(rotateImage);
            viewHolder.expanded = isExpanded;
        }
        // A selected head gets a red label, a red icon tint through SRC_ATOP and a white
        // background; otherwise the text is grey, the tint is cleared and the background is
        // transparent. Both branches set every property because rows are recycled.
        if (gridMenuItem.isSelected()) {
            viewHolder.label.setTextColor(mContext.getResources().getColor(
                    R.color.coloris_rouge));
            viewHolder.menu.setColorFilter(
                    mContext.getResources().getColor(R.color.coloris_rouge),
                    PorterDuff.Mode.SRC_ATOP);
            viewHolder.rootView.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.label.setTextColor(mContext.getResources().getColor(R.color.text_gris));
            viewHolder.menu.clearColorFilter();
            viewHolder.rootView.setBackgroundColor(Color.TRANSPARENT);
        }

        return rowView;
    }

    /**
     * Child rows have only a label; their selection colours follow the group rows but without any
     * icon tint.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.drawer_list_item_child, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rootView = rowView;
            viewHolder.label = (TextViewFont) rowView.findViewById(R.id.labelMenu);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        MenuItem childMenuItem = items.get(groupPosition).getChildren()
                .get(childPosition);
        viewHolder.label.setText(childMenuItem.getLibelle());

        if (childMenuItem.isSelected()) {
            viewHolder.label.setTextColor(mContext.getResources().getColor(
                    R.color.coloris_rouge));
            viewHolder.rootView.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.label.setTextColor(mContext.getResources().getColor(R.color.text_gris));
            viewHolder.rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shared by group and child rows although their layouts differ: child rows fill only rootView
     * and label, and expanded holds the arrow state last animated for a group row.
     */
    private class ViewHolder {

        ImageView menu;
        ImageView expand;
        TextViewFont label;
        View button;
        View rootView;
        boolean expanded;
    }
}
