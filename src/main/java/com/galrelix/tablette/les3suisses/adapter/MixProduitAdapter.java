/*
 * Fills a list of mixed merchandising rows, each built from a MixProduit and drawn with the layout
 * that layouts assigns to its type: product pairs, two promotion rectangles, a single square or
 * line image, or a video thumbnail. getView inflates a layout and builds a ViewHolder of
 * MixProduitItem cells only when no view is recycled. On every call it then hides the cells, binds
 * images, prices and click targets for the row, and may play an entry animation. Link clicks go
 * through addOnClick to a web view in the hosting HomeActivity, video clicks open
 * VideoPlayerActivity, and images load through downloadImageForCell. The firstTime and
 * previousPostition fields carry state between getView calls and decide which rows animate.
 */
package com.galrelix.tablette.les3suisses.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.anim.listview.SpeedScrollListener;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.MixProduit;
import com.galrelix.librairie.les3suisses.model.MixProduitType;
import com.galrelix.librairie.les3suisses.model.Produit;
import com.galrelix.librairie.les3suisses.util.DebouncedOnClickListener;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.BackgroundButtonDrawable;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.activity.VideoPlayerActivity;
import com.galrelix.tablette.les3suisses.util.Constante;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MixProduitAdapter extends BaseAdapter {
    /**
     * Longest entry animation in milliseconds; used when the scroll speed truncates to zero, and
     * as the cap on the speed-based duration.
     */
    public static final long ANIM_DEFAULT_SPEED = 1000L;
    private static final String TAG = MixProduitAdapter.class.getSimpleName();
    /**
     * Maps each supported row type to its layout. The LinkedHashMap keeps insertion order, so a
     * type's index here is stable and serves as its view type: SQUARE 0, PRODUCT 1, TWO_RECTANGLE
     * 2, VIDEO 3, LINEPROMO 4. VIDEO and LINEPROMO share a layout but still get separate view
     * types.
     */
    private static final Map<MixProduitType, Integer> layouts = new LinkedHashMap<MixProduitType, Integer>();

    static {
        layouts.put(MixProduitType.SMARTPHONE_SQUARE, R.layout.list_item_mixproduit_square);
        layouts.put(MixProduitType.SMARTPHONE_PRODUCT, R.layout.list_item_mixproduit_product);
        layouts.put(MixProduitType.SMARTPHONE_TWO_RECTANGLE, R.layout.list_item_mixproduit_two_rectangle);
        layouts.put(MixProduitType.VIDEO, R.layout.list_item_mixproduit_line);
        layouts.put(MixProduitType.LINEPROMO, R.layout.list_item_mixproduit_line);
    }

    /**
     * Supplies the current scroll speed, which getView turns into an animation duration.
     */
    private final SpeedScrollListener mScrollListener;
    private final DecelerateInterpolator interpolator;
    /**
     * Display height in pixels, read once; animate() starts each view this far below its place so
     * that it slides up from off screen.
     */
    private final int height;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<MixProduit> mixProduitList;
    private long animDuration;
    /**
     * Set at the start of each getView call: true when the row view was just inflated, false when
     * a recycled view is reused.
     */
    private boolean firstTime;
    /**
     * Position of the last recycled row that animated. It only grows, because a recycled row
     * animates only past it, and only recycled rows update it.
     */
    private int previousPostition = -1;
    // animation
    private int[] viewsId = null;

    {
        // Ids of the sub-views that animate one after another in each row; any id missing from a
        // layout is skipped.
        viewsId = new int[]{R.id.rayon1, R.id.rayon2};
    }

    public MixProduitAdapter(Context context, SpeedScrollListener mScrollListener, List<MixProduit> mixProduitList) {
        this.mixProduitList = mixProduitList;
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.mScrollListener = mScrollListener;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        height = wm.getDefaultDisplay().getHeight();
        interpolator = new DecelerateInterpolator();
    }

    @Override
    public int getItemViewType(int position) {
        // The value must lie in 0..getViewTypeCount()-1, or ListView's recycler fails. The type's
        // position in layouts is used, since type values repeat (TWO_RECTANGLE and LINEPROMO are 4).
        return new ArrayList<MixProduitType>(layouts.keySet()).indexOf(mixProduitList.get(position).getType());
    }

    @Override
    public int getViewTypeCount() {
        return layouts.size();
    }

    @Override
    public int getCount() {
        return mixProduitList.size();
    }

    @Override
    public Object getItem(int position) {
        return mixProduitList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final MixProduit mixProduit = mixProduitList.get(position);
        ViewHolder holder = null;
        // Reset on every call; it stays true only on the inflation branch below.
        firstTime = true;

        if (convertView == null) {
            Log.d(TAG, String.format("mixProduit.getType()=%s", mixProduit.getType()));
            // The layout is chosen by row type. Passing null as the parent means the inflated root
            // takes no layout parameters from the ListView.
            convertView = layoutInflater.inflate(layouts.get(mixProduit.getType()), null);
            // Left and right padding of dp_20 is converted to pixels and applied once at
            // inflation, since a recycled view keeps it.
            int padding = (int) mContext.getResources().getDimension(R.dimen.dp_20);
            convertView.setPadding(padding, 0, padding, 0);

            // The holder's cell count and wiring depend on the type. Product rows get two full
            // cells whose children are looked up inside rayon1 and rayon2. Promotion rectangles
            // get two bare ImageViews. The single-image types get one ImageView at rayon1.
            switch (mixProduit.getType()) {
                case SMARTPHONE_PRODUCT:
                    holder = new ViewHolder(2);
                    int[] lineProductIds = {R.id.rayon1, R.id.rayon2};
                    for (int i = 0; i < holder.mixProduitItems.size(); i++) {
                        // initialise finds the button, image, texts and label inside the given
                        // sub-view and keeps that sub-view as the cell's product, which show and
                        // hide toggle.
                        holder.mixProduitItems.get(i).initialise(convertView.findViewById(lineProductIds[i]));
                    }
                    break;
                case SMARTPHONE_TWO_RECTANGLE:
                    holder = new ViewHolder(2);
                    int[] linePromoIds = {R.id.rayon1, R.id.rayon2};
                    for (int i = 0; i < holder.mixProduitItems.size(); i++) {
                        holder.mixProduitItems.get(i).mixProduitImage = (ImageView) convertView.findViewById(linePromoIds[i]);
                    }
                    break;
                case SMARTPHONE_SQUARE:
                case VIDEO:
                case LINEPROMO:
                    holder = new ViewHolder(1);
                    holder.mixProduitItems.get(0).mixProduitImage = (ImageView) convertView.findViewById(R.id.rayon1);
                    break;
                default:
            }
            holder.position = position;
            convertView.setTag(holder);
        } else {
            // A recycled view comes from the same view type, so its holder already has the cells
            // this row needs.
            holder = (ViewHolder) convertView.getTag();
            firstTime = false;
        }

        // Clears what the previous row left: cells that have a product view become INVISIBLE, and
        // only cells that receive data are shown again. For the other types, whose cells have no
        // product view, nothing changes here.
        holder.hideAll();

        switch (mixProduit.getType()) {
            case SMARTPHONE_PRODUCT:
                Log.d(TAG, "SMARTPHONE_PRODUCT " + mixProduit.getProduits().size() + " / " + holder.mixProduitItems.size());
                for (int i = 0; i < holder.mixProduitItems.size(); i++) {
                    // populate shows a cell only when the row has a product at that index, so a
                    // row with one product leaves its second cell invisible while it keeps its
                    // space.
                    holder.mixProduitItems.get(i).populate(mixProduit, i);
                }
                break;
            case SMARTPHONE_TWO_RECTANGLE:
                for (int i = 0; i < holder.mixProduitItems.size(); i++) {
                    // A row holding one promotion leaves its second cell INVISIBLE, so the cell
                    // keeps its space.
                    holder.mixProduitItems.get(i).mixProduitImage.setVisibility(i < mixProduit.getPromotions().size() ? View.VISIBLE : View.INVISIBLE);
                    if (i < mixProduit.getPromotions().size()) {
                        addOnClick(holder.mixProduitItems.get(i).mixProduitImage, mixProduit.getPromotions().get(i).getUrl());
                        downloadImageForCell(holder.mixProduitItems.get(i).mixProduitImage, mixProduit.getPromotions().get(i).getVisuel());
                    }
                }
                break;
            case SMARTPHONE_SQUARE:
            case LINEPROMO:
                // A square made from a total look has its image and link but no promotions.
                if (mixProduit.getPromotions() == null) {
                    addOnClick(holder.mixProduitItems.get(0).mixProduitImage, mixProduit.getUrl());
                    downloadImageForCell(holder.mixProduitItems.get(0).mixProduitImage, mixProduit.getUrlImage());
                } else if (holder.mixProduitItems.size() >= 1) {
                    addOnClick(holder.mixProduitItems.get(0).mixProduitImage, mixProduit.getPromotions().get(0).getUrl());
                    downloadImageForCell(holder.mixProduitItems.get(0).mixProduitImage, mixProduit.getPromotions().get(0).getVisuel());
                }
                break;
            case VIDEO:
                // An empty or blank URL takes the else branch, which clears any listener the
                // recycled image still holds from an earlier video row.
                if (!TextUtils.isEmpty(mixProduit.getUrl()) && !TextUtils.isEmpty(mixProduit.getUrl().trim())) {
                    holder.mixProduitItems.get(0).mixProduitImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                            // The player gets the video URL under the extra key "url". mixProduit
                            // is final, so the listener reads the row bound in this call.
                            intent.putExtra("url", mixProduit.getUrl());
                            mContext.startActivity(intent);
                        }
                    });

                } else {
                    holder.mixProduitItems.get(0).mixProduitImage.setOnClickListener(null);
                }
                // The thumbnail is loaded whether or not the video has a URL.
                downloadImageForCell(holder.mixProduitItems.get(0).mixProduitImage, mixProduit.getUrlImage());
                break;
            default:
        }

        // A newly inflated view always animates. A recycled view animates only when its position
        // is past previousPostition, which means rows that appear while scrolling down. The
        // !firstTime test is already implied when the left side is false.
        if (firstTime || (!firstTime && position > previousPostition)) {
            // durée d'animation inversement proportionnelle à la vitesse de défilement
            double speed = mScrollListener.getSpeed();
            // The duration is 15000 / speed ms, or 1000 when speed truncates to 0, capped at 1000.
            // Speed 30 gives 500 ms, speed 5 gives 3000 capped to 1000, and speed 0.8 truncates to
            // 0 and gives 1000, so faster scrolling gives shorter animations.
            animDuration = (int) (speed) == 0 ? ANIM_DEFAULT_SPEED : (long) (1 / speed * 15000);
            if (animDuration > ANIM_DEFAULT_SPEED) {
                animDuration = ANIM_DEFAULT_SPEED;
            }
            if (!firstTime) {
                // Only recycled rows move the marker; fresh inflations leave it unchanged.
                previousPostition = position;
            }
            if (viewsId != null && viewsId.length > 0) {
                int startDelay = 0;
                for (int i = 0; i < viewsId.length; i++) {
                    View view = convertView.findViewById(viewsId[i]);
                    if (view != null) {
                        // Each sub-view found starts 100 ms after the previous one, so rayon1
                        // starts at 100 ms and rayon2 at 200 ms.
                        startDelay += 100;
                        animate(view, startDelay);
                    }
                }
            } else {
                // With no sub-view ids, the whole row animates with no delay.
                animate(convertView, 0);
            }
        }
        return convertView;
    }

    /**
     * Puts the view in its start state (one screen height lower, tilted 45 degrees around X,
     * shrunk to 70% wide and 55% high), then animates it back to its normal place, tilt and size
     * over animDuration on a decelerating curve. The start values are set directly so that every
     * run has a distance to cover, including on a recycled view already at rest.
     */
    private void animate(View view, int startDelay) {
        view.setTranslationX(0);
        view.setTranslationY(height);
        view.setRotationX(45f);

        view.setScaleX(0.7f);
        view.setScaleY(0.55f);

        ViewPropertyAnimator animator = view.animate().rotationX(0f).rotationY(0f).translationX(0).translationY(0).setDuration(animDuration)
                .scaleX(1f).scaleY(1).setInterpolator(interpolator);

        animator.setStartDelay(startDelay).start();
    }

    /**
     * Cells of one row view, kept in the view's tag so that a recycled view keeps the children it
     * has already looked up.
     */
    private class ViewHolder {
        List<MixProduitItem> mixProduitItems;
        int position;

        public ViewHolder(int size) {
            mixProduitItems = new ArrayList<MixProduitAdapter.MixProduitItem>();
            for (int i = 0; i < size; i++) {
                mixProduitItems.add(new MixProduitItem());
            }
        }
        
        public void hideAll() {
            for (int i = 0; i < mixProduitItems.size(); i++) {
                mixProduitItems.get(i).hide();
            }
        }
    }

    /**
     * One cell of a row. Product rows fill every field through initialise. Other row types set
     * only mixProduitImage and leave product null, so show and hide do nothing for them.
     */
    private class MixProduitItem {

        View mixProduitButton;
        ImageView mixProduitImage;
        TextView mixProduitName;
        TextView mixproduitPriceTextView;
        TextView mixproduitReducTextView;
        LinearLayout mixproduitLabelLayout;
        TextView mixproduitPriceTotalTextView;

        View product;

        public void initialise(View product) {
            this.product = product;

            this.mixProduitButton = product.findViewById(R.id.btnProduit);
            this.mixProduitImage = (ImageView) product.findViewById(R.id.imageProduct);
            this.mixProduitName = (TextView) product.findViewById(R.id.textProduct);
            this.mixproduitPriceTextView = (TextView) product.findViewById(R.id.priceProduct);
            this.mixproduitReducTextView = (TextView) product.findViewById(R.id.reducProduct);
            this.mixproduitLabelLayout = (LinearLayout) product.findViewById(R.id.layoutLabel);
            this.mixproduitPriceTotalTextView = (TextView) product.findViewById(R.id.priceTotalProduct);
        }

        /**
         * Binds the row-level URL to the button and the row's image to the image view.
         */
        public void populate(MixProduit mixProduit) {
            addOnClick(mixProduitButton, mixProduit.getUrl());
            downloadImageForCell(mixProduitImage, mixProduit.getUrlImage());
        }

        /**
         * Fills this cell from the row's product at index position, which is the cell's index
         * within the row, not the list position. When there is no product at that index, the cell
         * stays hidden as hideAll left it.
         */
        public void populate(MixProduit mixProduit, int position) {

            if (position < mixProduit.getProduits().size()) {
                Produit produit = mixProduit.getProduits().get(position);

                mixProduitName.setText(produit.getLibelle());

                // The total price is formatted with two decimals in the default locale before it
                // goes into the EUR string. For example, 29.9 becomes "29.90", or "29,90" under a
                // French locale.
                mixproduitPriceTotalTextView.setText(getStringPriceEUR(String.format("%.2f", produit.getPrixYcD34mc())));
                mixproduitPriceTotalTextView.setVisibility(View.VISIBLE);

                // A product with neither a struck price nor a reduction rate shows only its total,
                // in black. Otherwise the struck price, the rate and the label appear, and the
                // total turns red.
                if (checkPriceDisplay(produit)) {
                    mixproduitPriceTextView.setVisibility(View.GONE);
                    mixproduitReducTextView.setVisibility(View.GONE);
                    mixproduitLabelLayout.setVisibility(View.GONE);
                    mixproduitPriceTotalTextView.setTextColor(mContext.getResources().getColor(R.color.coloris_noir));
                } else {

                    mixproduitPriceTextView.setText(getStringPriceEUR(String.format("%.2f", produit.getPrixBarre4Mc())) + " " + mContext.getResources().getString(R.string.jusqu_a));
                    mixproduitPriceTextView.setTextColor(mContext.getResources().getColor(R.color.coloris_gris_promotion));
                    // The rate text is parsed as HTML; an empty rate is replaced by "" so fromHtml
                    // never gets null.
                    mixproduitReducTextView.setText(Html.fromHtml(TextUtils.isEmpty(produit.getTxReduc4Mc()) ? "" : produit.getTxReduc4Mc()));

                    mixproduitPriceTextView.setVisibility(View.VISIBLE);
                    mixproduitReducTextView.setVisibility(View.VISIBLE);
                    // A struck price without a reduction rate shows no rate label.
                    mixproduitLabelLayout.setVisibility(TextUtils.isEmpty(produit.getTxReduc4Mc()) ? View.GONE : View.VISIBLE);
                    mixproduitReducTextView.setBackground(new BackgroundButtonDrawable(mContext.getResources().getColor(R.color.coloris_rouge_promotion)));
                    mixproduitPriceTotalTextView.setTextColor(mContext.getResources().getColor(R.color.coloris_rouge_promotion));
                }

                // The link and the image come from the product, not from the row.
                addOnClick(mixProduitButton, produit.getUrlFicheProduit());
                downloadImageForCell(mixProduitImage, produit.getVisuel());

                show();
            }
        }

        public void show() {
            setVisibility(View.VISIBLE);
        }

        public void hide() {
            setVisibility(View.INVISIBLE);
        }

        private void setVisibility(int visibility) {
            // Only cells set up by initialise have a product view.
            if (product != null)
                product.setVisibility(visibility);
        }
    }

    /**
     * A null, empty or whitespace-only URL clears the view's listener, which a recycled view may
     * still hold. The URL is appended to the navigation base, and mContext must be a HomeActivity,
     * otherwise the cast fails at click time.
     */
    private void addOnClick(View v, final String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url.trim())) {
            v.setOnClickListener(new DebouncedOnClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The full URL is the navigation base from Bouquet followed by the cell's
                    // relative URL. It is set on the activity before navigateTo opens the web view
                    // fragment.
                    Log.d(TAG, Bouquet.getInstance().getUrlBaseNavigation() + url);
                    ((HomeActivity) mContext).setUrl(Bouquet.getInstance().getUrlBaseNavigation() + url);
                    ((HomeActivity) mContext).navigateTo(Constante.Fragments.MIXPRODUIT_WEBVIEW);
                }
            });

        } else {
            v.setOnClickListener(null);
        }
    }

    /**
     * @param produit
     * @return True si le produit n'a ni prix barré ni taux de réduction
     */
    private boolean checkPriceDisplay(Produit produit) {

        // Equivalent to "struck price is null and rate is empty"; for example, a struck price with
        // an empty rate returns false.
        return !(produit.getPrixBarre4Mc() != null || !TextUtils.isEmpty(produit.getTxReduc4Mc()));

    }

    private String getStringPriceEUR(String value) {
        // value is inserted as the format argument of the EUR string resource.
        return mContext.getString(R.string.EUR, value);
    }

    /**
     * Permet de remplir la cellule avec l'image donnee
     *
     * @param iv        {@link ImageView} a remplir
     * @param urlImage  {String}
     */
    public void downloadImageForCell(final ImageView iv, final String urlImage) {
        // Picasso shows the placeholder until the image arrives. Loading into a recycled ImageView
        // replaces its pending request, so a slow earlier image does not land on the new row.
        Picasso.with(mContext).load(urlImage).placeholder(R.drawable.placeholder_collections_square).into(iv);
    }
}
