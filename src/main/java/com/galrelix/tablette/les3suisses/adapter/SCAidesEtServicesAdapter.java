/*
 * Lists FAQ entries as expandable title and content rows, keeping each entry's open or closed
 * state on its Faq object so that recycled rows show the right state.
 */
package com.galrelix.tablette.les3suisses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrelix.librairie.les3suisses.model.Faq;
import com.galrelix.librairie.les3suisses.widget.ExpandableView;
import com.galrelix.tablette.les3suisses.R;

import java.util.ArrayList;
import java.util.List;

public class SCAidesEtServicesAdapter extends BaseAdapter {
    public static final String TAG = SCAidesEtServicesAdapter.class.getSimpleName();

    private final LayoutInflater mLayoutInflater;

    private List<Faq> mFaqs;

    public SCAidesEtServicesAdapter(Context context, List<Faq> faqList) {
        mLayoutInflater = LayoutInflater.from(context);

        // A null list is replaced by an empty one, so getCount and getItem never meet null.
        if (faqList == null) {
            faqList = new ArrayList<>();
        }

        mFaqs = faqList;
    }

    @Override
    public int getCount() {
        return mFaqs.size();
    }

    @Override
    public Faq getItem(int position) {
        return mFaqs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Faq faq = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_view_aides_et_services, null, false);
            holder = new ViewHolder();
            holder.expandableView = (ExpandableView) convertView.findViewById(R.id.expandableView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.expandableView.setTextTitle(faq.getTitle());
        holder.expandableView.setTextContent(faq.getContent());
        // The expansion state is reapplied from the model on each bind, because a recycled
        // ExpandableView still shows the previous entry's state.
        holder.expandableView.setExpand(faq.isExpand());
        // The listener is replaced on every bind, so a toggle updates the Faq now shown and not
        // one bound earlier. Only the model flag is flipped here.
        holder.expandableView.setOnExpandableViewClickListener(new ExpandableView.OnExpandableViewClickListener() {
            @Override
            public void onToggle() {
                faq.setExpand(!faq.isExpand());
            }
        });

        return convertView;
    }

    /**
     * Holder kept in the view tag so the row's ExpandableView is looked up only once.
     */
    static class ViewHolder {
        ExpandableView expandableView;
    }
}
