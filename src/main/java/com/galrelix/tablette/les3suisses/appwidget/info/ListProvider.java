/*
 * Builds the rows of an app widget's collection view from data held in the static
 * RemoteFetchService.appWidget. News items come first, followed by a random pick of product items
 * capped at the configured display count. The list is rebuilt in the constructor and again on each
 * onDataSetChanged. getViewAt then chooses a news or product layout from the item's runtime type
 * and fills it, loading images synchronously with Picasso and attaching a fill-in intent that
 * carries the position, the widget id and the target URL. Promotional products get red prices over
 * a red slanted shape drawn into a bitmap.
 */
package com.galrelix.tablette.les3suisses.appwidget.info;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.galrelix.librairie.les3suisses.graphic.RoundedTransformation;
import com.galrelix.librairie.les3suisses.model.WidgetActualiteItem;
import com.galrelix.librairie.les3suisses.model.WidgetItem;
import com.galrelix.librairie.les3suisses.model.WidgetProduitItem;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.tablette.les3suisses.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {

    public static final String TAG = ListProvider.class.getSimpleName();

    /**
     * Used for both the current price and the struck price, and callers split its output on the
     * comma.
     */
    public static final DecimalFormat PRICE_FORMAT = new DecimalFormat("##,###.00", DecimalFormatSymbols.getInstance(Locale.FRANCE));

    private final Context mContext;
    private final int mAppWidgetId;
    /**
     * Rows in display order. populateItems replaces the whole list, and since both of its branches
     * assign a new list, this is never null after construction.
     */
    private List<WidgetItem> items = new ArrayList<>();

    public ListProvider(final Context context, final Intent intent) {
        Log.d(TAG, "ListProvider()");
        mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent lacks the extra. The id is only
        // logged and copied into click extras.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d(TAG, "mAppWidgetId = " + mAppWidgetId);
        populateItems();
    }

    private void populateItems() {
        Log.d(TAG, "populateItems()");
        // Only this null check decides whether any rows exist. Without widget items the widget
        // shows nothing.
        if (RemoteFetchService.appWidget.getWidgetItems() != null) {
            items = new ArrayList<>();
            // widget actualités
            items.addAll(RemoteFetchService.appWidget.getWidgetActualiteItems());
            // widget item produit
            if (RemoteFetchService.appWidget.getWidgetProduitItems() != null && !RemoteFetchService.appWidget.getWidgetProduitItems().isEmpty()) {
                int nbProduitsAffiches = RemoteFetchService.appWidget.getNbProduitsAffiches();
                int nbProduits = RemoteFetchService.appWidget.getWidgetProduitItems().size();
                // nbMax is the smaller of the configured count and the available products. For
                // example, 3 configured with 10 available gives 3, and 5 configured with 2
                // available gives 2.
                int nbMax = ( nbProduitsAffiches <= nbProduits ? nbProduitsAffiches : nbProduits);
                Log.d(TAG, "nbProduitsAffiches = " + nbProduitsAffiches);
                Log.d(TAG, "nbProduits = " + nbProduits);
                Log.d(TAG, "nbMax = " + nbMax);
                // A configured count of zero or less adds no products.
                if (nbMax > 0) {
                    items.addAll(pickNRandomProducts(nbMax));
                }
            }
        } else {
            items = new ArrayList<>();
        }
        Log.d(TAG, "items count : " + items.size());
    }

    /**
     * Recomputes the same cap as populateItems. When the cap is positive, it returns the first n
     * elements of a shuffled copy as a subList view of that copy, so n must not exceed the product
     * count or subList throws. When the cap is not positive, it returns the shared product list
     * itself. With no products at all, it returns a new empty list.
     */
    public List<WidgetProduitItem> pickNRandomProducts(int n) {
        List<WidgetProduitItem> listPickNRandomProducts;
        if (RemoteFetchService.appWidget.getWidgetProduitItems() != null && !RemoteFetchService.appWidget.getWidgetProduitItems().isEmpty()) {
            int nbProduitsAffiches = RemoteFetchService.appWidget.getNbProduitsAffiches();
            int nbProduits = RemoteFetchService.appWidget.getWidgetProduitItems().size();
            int nbMax = ( nbProduitsAffiches <= nbProduits ? nbProduitsAffiches : nbProduits);
            Log.d(TAG, "nbProduitsAffiches = " + nbProduitsAffiches);
            Log.d(TAG, "nbProduits = " + nbProduits);
            Log.d(TAG, "nbMax = " + nbMax);
            if (nbMax > 0) {
                // Shuffle the collection then pick the first n elements
                List<WidgetProduitItem> itemsCopy = new LinkedList<>(RemoteFetchService.appWidget.getWidgetProduitItems());
                Collections.shuffle(itemsCopy);
                listPickNRandomProducts = itemsCopy.subList(0, n);
            } else {
                listPickNRandomProducts = RemoteFetchService.appWidget.getWidgetProduitItems();
            }
        } else {
            listPickNRandomProducts = new ArrayList<>();
        }
        return listPickNRandomProducts;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate(" + mAppWidgetId + ")");
    }

    @Override
    public void onDataSetChanged() {
        Log.d(TAG, "onDataSetChanged(" + mAppWidgetId + ")");
        // Each refresh rebuilds the list, so the random product selection can change on every
        // update.
        populateItems();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy(" + mAppWidgetId + ")");
    }

    @Override
    public int getCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public RemoteViews getViewAt(final int position) {
        Log.d(TAG, "getViewAt(" + position + ")");
        Log.d(TAG, "mAppWidgetId(" + mAppWidgetId + ")");
        RemoteViews rv = null;
        // An empty list or a position past the end returns null.
        if (items != null && !items.isEmpty() && position < items.size()) {
            WidgetItem item = items.get(position);
            // Items are dispatched by runtime type, and the news and product layouts are the two
            // view types reported by getViewTypeCount.
            if (item instanceof WidgetActualiteItem) {
                rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_actualite_item);
                populateRemoteView(rv, (WidgetActualiteItem) item, position);
            } else if (item instanceof WidgetProduitItem) {
                rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_produit_item);
                populateRemoteView(rv, (WidgetProduitItem) item, position);
            } else {
                // Any other WidgetItem reuses the product layout, hiding the price and product
                // views and showing only the loading indicator.
                rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_produit_item);
                rv.setViewVisibility(R.id.produit, View.GONE);
                rv.setViewVisibility(R.id.productPromoPrice, View.GONE);
                rv.setViewVisibility(R.id.tauxReduction, View.GONE);
                rv.setViewVisibility(R.id.productPrice, View.GONE);
                rv.setViewVisibility(R.id.chargement, View.VISIBLE);
            }
        }
        return rv;
    }

    /**
     * Fills a news row. Its image and HTML message are each hidden when absent, and its fill-in
     * intent is merged into the click template set for the widget's collection.
     */
    private void populateRemoteView(RemoteViews rv, WidgetActualiteItem item, int position) {
        // marge du haut du widget pour le premier élément uniquement
        rv.setViewVisibility(R.id.marginTop, (position == 0 ? View.VISIBLE : View.GONE));
        // visuel actualité
        if (!TextUtils.isEmpty(item.getVisuel())) {
            rv.setViewVisibility(R.id.visuelActu, View.VISIBLE);
            Bitmap bitmap;
            try {
                // Picasso's get() blocks until the image is loaded. On an IOException the image
                // view stays visible but receives no bitmap.
                bitmap = Picasso.with(mContext).load(item.getVisuel()).transform(new RoundedTransformation(5, 0)).get();
                rv.setImageViewBitmap(R.id.visuelActu, bitmap);
            } catch (IOException e) {
                Log.e(TAG, "erreur lors du chargement de l'image + " + item.getVisuel(), e);
            }
        } else {
            rv.setViewVisibility(R.id.visuelActu, View.GONE);
        }
        // message actualité
        if (!TextUtils.isEmpty(item.getMessage())) {
            rv.setViewVisibility(R.id.messageActu, View.VISIBLE);
            rv.setTextViewText(R.id.messageActu, Html.fromHtml(item.getMessage()));
        } else {
            rv.setViewVisibility(R.id.messageActu, View.GONE);
        }
        // bundle
        final Bundle extras = new Bundle();
        // The row position is stored under both DATA_ACTION and EXTRA_ITEM.
        extras.putInt("com.galrelix.tablette.les3suisses.DATA_ACTION", position);
        extras.putInt("com.galrelix.tablette.les3suisses.EXTRA_ITEM", position);
        extras.putInt("com.galrelix.tablette.les3suisses.EXTRA_APP_WIDGET_ID", mAppWidgetId);
        // url de l'actualité
        extras.putString("com.galrelix.tablette.les3suisses.EXTRA_URL_ACTUALITE", item.getUrl());
        extras.putString("com.galrelix.tablette.les3suisses.EXTRA_URL_SCHEME_ACTUALITE", item.getUrlScheme());
        final Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.layoutActualite, fillInIntent);
    }

    /**
     * Fills a product row: label, current price, either plain black pricing or promotional
     * styling, the product image, and a fill-in intent that carries the product page address.
     */
    private void populateRemoteView(RemoteViews rv, WidgetProduitItem item, int position) {
        Log.d(TAG, item.getLibelle());
        // marge du haut du widget pour le premier élément uniquement
        rv.setViewVisibility(R.id.marginTop, (position == 0 ? View.VISIBLE : View.GONE));
        // libiellé du produit
        rv.setTextViewText(R.id.textProduct, item.getLibelle());
        // prix du produit
        if (item.getPrixYcD34mc() != null && item.getPrixYcD34mc() > 0) {
            // PRICE_FORMAT's French symbols make the decimal separator a comma: 1234.5 formats as
            // "1 234,50", giving "1 234" and "50". The ".00" pattern always yields two decimals.
            String[] priceTab = PRICE_FORMAT.format(item.getPrixYcD34mc()).split(",");
            rv.setTextViewText(R.id.productPrice1, priceTab[0]);
            rv.setTextViewText(R.id.productPrice2, priceTab[1]);
        }
        // prix barré tx de réduction et ronds rouge promotionnel
        if (checkPriceDisplay(item)) {
            rv.setViewVisibility(R.id.productPromoPrice, View.GONE);
            rv.setViewVisibility(R.id.reducProduct, View.GONE);
            rv.setViewVisibility(R.id.reducBackground, View.GONE);
            rv.setTextColor(R.id.productPrice1, mContext.getResources().getColor(R.color.coloris_noir));
            rv.setTextColor(R.id.productPrice2, mContext.getResources().getColor(R.color.coloris_noir));
            rv.setTextColor(R.id.productDevise, mContext.getResources().getColor(R.color.coloris_noir));
        } else {
            // tx de réduction
            if (!TextUtils.isEmpty(item.getTxReduc4Mc())) {
                rv.setTextViewText(R.id.reducProduct, Html.fromHtml(item.getTxReduc4Mc()));
            }
            rv.setViewVisibility(R.id.productPromoPrice, View.VISIBLE);
            rv.setViewVisibility(R.id.reducProduct, View.VISIBLE);
            if (!TextUtils.isEmpty(item.getTxReduc4Mc())) {
                rv.setViewVisibility(R.id.tauxReduction, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.tauxReduction, View.GONE);
            }
            // ronds rouge promotionnel
            rv.setViewVisibility(R.id.reducBackground, View.VISIBLE);
            // prix barré
            if (item.getPrixBarre4Mc() != null && item.getPrixBarre4Mc() > 0) {
                String[] priceTab = PRICE_FORMAT.format(item.getPrixBarre4Mc()).split(",");
                rv.setTextViewText(R.id.productPromoPrice1, priceTab[0]);
                rv.setTextViewText(R.id.productPromoPrice2, priceTab[1]);
            }
            // forme géométrique pour le fond des rond rouge de promotion et taux de réduction
            rv.setBitmap(R.id.reducBackground, "setImageBitmap", getBackground());
            // affichage en rouge promotionnel
            rv.setTextColor(R.id.productPrice1, mContext.getResources().getColor(R.color.coloris_rouge_promotion));
            rv.setTextColor(R.id.productPrice2, mContext.getResources().getColor(R.color.coloris_rouge_promotion));
            rv.setTextColor(R.id.productDevise, mContext.getResources().getColor(R.color.coloris_rouge_promotion));
        }
        // image du produit (Picasso refuses an empty address)
        if (!TextUtils.isEmpty(item.getVisuel())) {
            Bitmap bitmap;
            try {
                // Unlike news images, no rounding transform is applied. A failed load leaves the
                // visuel view without a new bitmap.
                bitmap = Picasso.with(mContext).load(item.getVisuel()).get();
                rv.setImageViewBitmap(R.id.visuel, bitmap);
            } catch (IOException e) {
                Log.e(TAG, "erreur lors du chargement de l'image", e);
            }
        }
        final Bundle extras = new Bundle();
        extras.putInt("com.galrelix.tablette.les3suisses.DATA_ACTION", position);
        extras.putInt("com.galrelix.tablette.les3suisses.EXTRA_ITEM", position);
        extras.putInt("com.galrelix.tablette.les3suisses.EXTRA_APP_WIDGET_ID", mAppWidgetId);
        // url de la fiche produit
        extras.putString("com.galrelix.tablette.les3suisses.EXTRA_URL_PRODUIT", item.getUrlFicheProduit());
        final Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.layoutProduit, fillInIntent);
    }

    /**
     * True only when the struck price is null and the discount text is empty. A zero struck price
     * therefore still counts as promotional.
     */
    private boolean checkPriceDisplay(WidgetProduitItem item) {
        return (item.getPrixBarre4Mc() == null && TextUtils.isEmpty(item.getTxReduc4Mc()));
    }

    public Bitmap getBackground() {
        // Draws into a 300 by 100 bitmap. With a margin of 30, the shape runs along the top from
        // x=30 to 300 and along the bottom from 270 back to 0.
        Bitmap bmp = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmp);
        Paint mPaint = new Paint();
        mPaint.setColor(mContext.getResources().getColor(R.color.coloris_rouge_promotion));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        int marge = 30;
        // On crée les points du trapèze à partir du rectangle contenu
        Rect rectangle = mCanvas.getClipBounds();
        PointF[] mTrapezePoints = new PointF[]{
                new PointF(marge, 0),
                new PointF(rectangle.width(), 0),
                new PointF(rectangle.width() - marge, rectangle.height()),
                new PointF(0, rectangle.height()),
                new PointF(marge, 0)
        };
        // On trace le trapèze.
        Path mPath = new Path();
        mPath.moveTo(mTrapezePoints[0].x, mTrapezePoints[0].y);
        // Starts at index 1 because moveTo already used point 0. The last point repeats the first,
        // which closes the outline before filling.
        for (int i = 1; i < mTrapezePoints.length; i++) {
            mPath.lineTo(mTrapezePoints[i].x, mTrapezePoints[i].y);
        }
        mCanvas.drawPath(mPath, mPaint);
        return bmp;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Shown by the widget host in place of a row until getViewAt returns it.
        return new RemoteViews(mContext.getPackageName(), R.layout.widget_loading_item);
    }

    @Override
    public int getViewTypeCount() {
        // Counts the news and product layouts. The fallback row reuses the product layout, so it
        // adds no third type.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so after a rebuild the same id can refer to a different product.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
