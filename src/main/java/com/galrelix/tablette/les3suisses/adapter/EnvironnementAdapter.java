/*
 * Lists environments, one row each, showing the name and a URL. The URL is built by putting the
 * environment's media URL through the Bouquet singleton's template and appending its JSON file
 * name. Rows are recycled through a holder stored in the view tag.
 */
package com.galrelix.tablette.les3suisses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Environnement;
import com.galrelix.librairie.les3suisses.widget.TextViewFont;
import com.galrelix.tablette.les3suisses.R;

import java.util.List;

public class EnvironnementAdapter extends BaseAdapter {

    public static final String TAG = EnvironnementAdapter.class.getSimpleName();
    private final LayoutInflater mLayoutInflater;

    private List<Environnement>  mEnvironnements;

    public EnvironnementAdapter(Context context, List<Environnement> environnements) {
        mLayoutInflater = LayoutInflater.from(context);
        this.mEnvironnements = environnements;
    }

    @Override
    public int getCount() {
        return mEnvironnements.size();
    }

    @Override
    public Environnement getItem(int position) {
        return mEnvironnements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Environnement environnement = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout's own root layout parameters are not
            // applied.
            convertView = mLayoutInflater.inflate(R.layout.environnement_list_item, null, false);
            holder = new ViewHolder();
            holder.nom = (TextViewFont) convertView.findViewById(R.id.nom);
            holder.url = (TextViewFont) convertView.findViewById(R.id.url);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nom.setText(environnement.getNom());
        // The template result and the file name are joined directly, with no separator added here.
        holder.url.setText(Bouquet.getInstance().getUrl3suissesTemplate(environnement.getUrlMedia())
                + environnement.getUrlJsonFileName());

        return convertView;
    }

    static class ViewHolder {
        TextViewFont nom;
        TextViewFont url;
    }

}
