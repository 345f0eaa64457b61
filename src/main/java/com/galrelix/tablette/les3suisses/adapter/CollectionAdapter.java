/*
 * Shows a Univers's collections as RecyclerView rows whose layout depends on each collection's
 * type, loading rayon images with Picasso and handling taps on them. A tap saves the rayon's
 * dimension to shared preferences. It then either opens the rayon's URL directly or, for catalogue
 * URLs, fetches sub-rayons in the background and lists them in a reused dialog headed by a "Voir
 * tout" entry. The static LOCK flag is shared across instances so that a second tap is ignored
 * while the first is in progress. Navigation casts the context to HomeActivity and to
 * BroadcastReceiverFragmentActivity, so the context must be both.
 */
package com.galrelix.tablette.les3suisses.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galrelix.librairie.les3suisses.model.Collection;
import com.galrelix.librairie.les3suisses.model.CollectionType;
import com.galrelix.librairie.les3suisses.model.Rayon;
import com.galrelix.librairie.les3suisses.model.Univers;
import com.galrelix.librairie.les3suisses.util.ArborescenceAsyncTask;
import com.galrelix.librairie.les3suisses.util.AsyncTaskListener;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.ProgressDialog3S;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.BroadcastReceiverFragmentActivity;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.model.ListViewScrollEvent;
import com.galrelix.tablette.les3suisses.util.Constante;
import com.galrelix.tablette.les3suisses.util.UpdateDeviceInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    private static final String              TAG               = CollectionAdapter.class.getSimpleName();
    /**
     * Name of the private preferences file that saveCollectionDimmension writes to.
     */
    private static final String              MY_PREFS_NAME     = "widget3suisses";

    /**
     * Maps a collection type to its row layout, and onCreateViewHolder looks the view type up
     * here; only the three types put in the static block below have a layout.
     */
    private static final Map<CollectionType, Integer> layouts = new LinkedHashMap<CollectionType, Integer>();

    /**
     * Shared by all instances. The first tap on a rayon with a URL sets it so later taps are
     * ignored; a rayon without URL opens nothing and leaves it clear. In this
     * class it is cleared only by the constructor and by the rayon dialog's cancel and close
     * handlers.
     */
    public static boolean LOCK = false;

    static {
        layouts.put(CollectionType.SMARTPHONE_COLLECTION_SQUARE,
                R.layout.list_item_collection_square);
        layouts.put(CollectionType.SMARTPHONE_COLLECTION_TWO_RECTANGLE,
                R.layout.list_item_collection_two_rectangle);
        layouts.put(CollectionType.SMARTPHONE_COLLECTION_LINE,
                R.layout.list_item_collection_line);
    }

    private final LayoutInflater             layoutInflater;
    private Context                          mContext;
    private Map<CollectionType, Integer> placeHolders = new LinkedHashMap<CollectionType, Integer>();
    private Univers                          univers;
    private List<Collection>                 collections;

    /**
     * Created on the first onCollectionClick and reused after that; later calls only swap the
     * title image and the list contents.
     */
    private Dialog                           mRayonDialog;
    // Rayons currently listed in the reused dialog
    private List<Rayon>                      mDialogRayons;

    /**
     * Resets the shared LOCK so that a new adapter starts unlocked even if an earlier instance
     * left it set; collections is whatever getCollections returns, and item count and positions
     * follow it.
     */
    public CollectionAdapter(Context context, Univers univers) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.univers = univers;
        collections = univers.getCollections();
        LOCK = false;

        placeHolders.put(CollectionType.SMARTPHONE_COLLECTION_SQUARE,
                R.drawable.placeholder_collections_square);
        placeHolders.put(CollectionType.SMARTPHONE_COLLECTION_TWO_RECTANGLE,
                R.drawable.placeholder_collections_rectangle);
        placeHolders.put(CollectionType.SMARTPHONE_COLLECTION_LINE,
                R.drawable.placeholder_collections_line);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the int from getItemViewType, turned back into a CollectionType to pick the
        // layout, so CollectionType.get has to reverse getValue.
        View v = layoutInflater.inflate(layouts.get(CollectionType.get(viewType)), parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Collection collection = getItem(position);
        // Each type reads as many rayons as its layout shows: square and line use the first,
        // two-rectangle uses the first two. A collection must therefore hold at least that many
        // rayons.
        switch (collection.getType()) {
            case SMARTPHONE_COLLECTION_SQUARE:
                addOnClick(holder.clickableRayon1, collection.getRayons().get(0));
                downloadImageForCell(collection.getRayons().get(0).getImageUrl(), holder.rayon1);
                break;
            case SMARTPHONE_COLLECTION_TWO_RECTANGLE:
                addOnClick(holder.clickableRayon1, collection.getRayons().get(0));
                addOnClick(holder.clickableRayon2, collection.getRayons().get(1));
                downloadImageForCell(collection.getRayons().get(0).getImageUrl(), holder.rayon1);
                downloadImageForCell(collection.getRayons().get(1).getImageUrl(), holder.rayon2);
                break;
            case SMARTPHONE_COLLECTION_LINE:
                addOnClick(holder.clickableRayon1, collection.getRayons().get(0));
                downloadImageForCell(collection.getRayons().get(0).getImageUrl(), holder.rayon1);
                break;
        }

        // Ajout des paddings en haut et en bas des collections
        int padding = mContext.getResources().getDimensionPixelSize(
                R.dimen.image_collection_padding);

        Log.d(TAG, "position = " + position);
        // The first row gets top padding, the last row bottom padding and every other row none;
        // the zero reset is needed because recycled views keep the padding of their previous
        // position. With a single collection, position 0 takes the first branch, so only top
        // padding applies.
        if (position == 0) {
            Log.d(TAG, "update top padding = " + padding);
            holder.itemView.setPadding(0, padding, 0, 0);
        } else if (position == collections.size() - 1) {
            Log.d(TAG, "update bottom padding = " + padding);
            holder.itemView.setPadding(0, 0, 0, padding);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if the list is reordered.
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        // The type's int value doubles as the RecyclerView view type, so only rows of the same
        // type share recycled holders.
        return getItem(position).getType().getValue();
    }

    public Collection getItem(int position) {
        return collections.get(position);
    };

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView clickableRayon1;
        public ImageView rayon1;

        public ImageView clickableRayon2;
        public ImageView rayon2;

        /**
         * Both image pairs are looked up whatever the layout; findViewById gives null for a view
         * the layout lacks, and onBindViewHolder uses the second pair only for two-rectangle rows.
         */
        public ViewHolder(View v) {
            super(v);
            rayon1 = (ImageView) v.findViewById(R.id.rayon1);
            clickableRayon1 = (ImageView) v.findViewById(R.id.clickableRayon1);

            rayon2 = (ImageView) v.findViewById(R.id.rayon2);
            clickableRayon2 = (ImageView) v.findViewById(R.id.clickableRayon2);
        }
    }

    /**
     * setOnClickListener replaces any listener from an earlier bind, so a recycled view always
     * acts on the rayon of its current position.
     */
    private void addOnClick(View v, final Rayon rayon) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LOCK) {
                    // LOCK is set only when the rayon has a URL, so tapping a rayon without one
                    // saves its dimension but leaves later taps free.
                    LOCK = !TextUtils.isEmpty(rayon.getUrlRayon());
                    saveCollectionDimmension(rayon.getDimension());

                    if (!TextUtils.isEmpty(rayon.getUrlRayon())) {
                        // URLs containing this catalogue path may have sub-rayons, so those are
                        // fetched in the background; any other URL opens directly in the web view.
                        if (rayon.getUrlRayon().contains(
                                "/FrontOfficePortail/catalogue_fra/")) {
                            // Affichage du loading...
                            final ProgressDialog3S progressDialog3S = ProgressDialog3S
                                    .with(mContext).create();
                            progressDialog3S.show();
                            ArborescenceAsyncTask arborescenceAsyncTask = new ArborescenceAsyncTask();
                            arborescenceAsyncTask.setCallback(new AsyncTaskListener<List<Rayon>>() {

                                @Override
                                public void processFinish(List<Rayon> rayons) {
                                    // A "Voir tout" entry carrying the tapped rayon's URL and
                                    // image is put first, so the list always has at least one
                                    // item. With no sub-rayons the size is 1 and that entry opens
                                    // directly; otherwise the dialog lists it followed by the
                                    // sub-rayons. For example, 3 sub-rayons give 4 rows, with
                                    // "Voir tout" at row 0.
                                    Rayon tout = new Rayon();
                                    tout.setTitle("Voir tout");
                                    tout.setUrlRayon(rayon.getUrlRayon());
                                    tout.setImageRayonUrl(rayon.getImageRayonUrl());
                                    rayons.add(0, tout);

                                    progressDialog3S.dissmis();
                                    if (rayons.size() > 1) {
                                        onCollectionClick(rayons);
                                    } else {
                                        openInWebView(rayons.get(0));
                                    }
                                }
                            });
                            // Runs on the thread pool instead of the default serial executor, so
                            // it is not queued behind other AsyncTasks.
                            arborescenceAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    rayon);
                        } else {
                            openInWebView(rayon);
                        }
                    }
                }
            }

        });
    }

    /**
     * Records a tracking event with the univers and rayon titles and updates device info with the
     * rayon title. It then stores the rayon URL on HomeActivity before calling navigateTo for the
     * collection web view.
     */
    private void openInWebView(final Rayon rayon) {
        ((HomeActivity) mContext)
                .trackEvent(Constante.TrackEvent.VISITER_CATEGORIE, mContext.getString(
                        R.string.trackEvent_univers_title, univers.getTitle()), mContext.getString(
                        R.string.trackEvent_categorie_title, rayon.getTitle()));
        UpdateDeviceInfo.categorieInfo(
                ((BroadcastReceiverFragmentActivity) mContext).getA4S(), rayon.getTitle());
        ((HomeActivity) mContext).setUrl(rayon.getUrlRayon());
        ((HomeActivity) mContext).navigateTo(Constante.Fragments.LA_COLLECTION_WEBVIEW);
    }

    public void onCollectionClick(final List<Rayon> rayons) {
        // Stored before touching the dialog because the item listener, created only once, reads
        // this field; the list it captured at creation would give stale rows on later reuses. The
        // title image is always the first rayon's, which from processFinish is the tapped rayon's.
        mDialogRayons = rayons;
        List<String> rayonsList = new ArrayList<String>();
        for (Rayon rayon : rayons) {
            rayonsList.add(rayon.getTitle());
        }

        if (mRayonDialog == null) {
            mRayonDialog = new Dialog(mContext, R.style.DialogTheme);
            // Clears LOCK when the dialog is cancelled, for example with back, which
            // setCancelable(true) below allows.
            mRayonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    LOCK = false;

                }
            });
            // Has to come before setContentView, which is called further down.
            mRayonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            RelativeLayout dialogView = (RelativeLayout) layoutInflater.inflate(
                    R.layout.alert_dialog_collection, null);
            ListView listViewRayon = (ListView) dialogView.findViewById(R.id.listRayon);
            ImageView titleImage = ((ImageView) dialogView.findViewById(R.id.title));
            Picasso.with(mContext).load(rayons.get(0).getImageRayonUrl()).into(titleImage);
            listViewRayon.setAdapter(new ArrayAdapter<String>(mContext, R.layout.rayon_list_item,
                    R.id.rayon, rayonsList));
            listViewRayon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Positions index mDialogRayons, which matches the rows currently shown; row 0
                    // is "Voir tout" when the list comes from processFinish.
                    openInWebView(mDialogRayons.get(position));
                    mRayonDialog.dismiss();
                }
            });

            dialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dismiss does not fire the cancel listener, so the close button clears LOCK
                    // itself.
                    mRayonDialog.dismiss();
                    LOCK = false;
                }
            });
            mRayonDialog.setContentView(dialogView);
            mRayonDialog.setCancelable(true);
        } else {
            // Reuse path: the list's adapter is the ArrayAdapter set when the dialog was created,
            // cleared and refilled with the new titles, and the title image is reloaded in place.
            Picasso.with(mContext).load(rayons.get(0).getImageRayonUrl())
                    .into(((ImageView) mRayonDialog.findViewById(R.id.title)));

            ArrayAdapter<String> adapter = (ArrayAdapter<String>) ((ListView) mRayonDialog
                    .findViewById(R.id.listRayon)).getAdapter();
            adapter.clear();
            adapter.addAll(rayonsList);
            adapter.notifyDataSetChanged();
        }
        ListViewScrollEvent.getInstance().notifyListener();
        mRayonDialog.show();
    }

    /**
     * Picasso cancels any earlier request on the same ImageView, so a recycled cell does not later
     * receive the image of its previous row.
     */
    public void downloadImageForCell(String url, final ImageView imageView) {
        Log.d(TAG, String.format("downloadImageForCell(%s)", url));
        Picasso.with(mContext).load(url).into(imageView);
    }

    /**
     * Stores the tapped rayon's dimension together with the current time in milliseconds; apply
     * writes asynchronously, so the click does not wait for disk I/O.
     */
    private void saveCollectionDimmension(String idDimension) {
        SharedPreferences settings = mContext.getSharedPreferences(MY_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastVisitedDimension", idDimension);
        editor.putLong("lastAccessCollection", Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }
}
