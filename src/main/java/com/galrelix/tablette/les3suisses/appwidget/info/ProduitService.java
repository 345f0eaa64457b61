/*
 * Builds the widget's content on a background thread and hands it to a callback on the main
 * thread. It makes sure the shared web-service configuration and bouquet are ready, downloads and
 * parses the widget description file, and picks a product-mix dimension from the saved collection,
 * the client's civility or the default. It then fetches the mixes for that dimension and flattens
 * their products into widget items. setContext must be called before get, because the background
 * work reads SharedPreferences and the saved client through that context.
 */
package com.galrelix.tablette.les3suisses.appwidget.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galrelix.librairie.les3suisses.model.AppWidget;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Client;
import com.galrelix.librairie.les3suisses.model.DeviceType;
import com.galrelix.librairie.les3suisses.model.ImageDefinition;
import com.galrelix.librairie.les3suisses.model.MixProduit;
import com.galrelix.librairie.les3suisses.model.Produit;
import com.galrelix.librairie.les3suisses.model.WidgetProduitItem;
import com.galrelix.librairie.les3suisses.model.scan.Civilite;
import com.galrelix.librairie.les3suisses.service.PreferencesManager;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.AbstractWebService;
import com.galrelix.librairie.les3suisses.webservices.BouquetService;
import com.galrelix.librairie.les3suisses.webservices.MixProduitService;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.librairie.les3suisses.xml.reader.SAXXMLParser;
import com.galrelix.tablette.les3suisses.util.Constante;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reached through getInstance only; it extends AbstractWebService to reuse its httpGet for the
 * download.
 */
public class ProduitService extends AbstractWebService {
    public static final String TAG = ProduitService.class.getSimpleName();

    /**
     * SharedPreferences file that getAppWidget reads for the last visited collection dimension and
     * the time it was visited.
     */
    private static final String MY_PREFS_NAME = "widget3suisses";

    /**
     * Must run before get, since doInBackground and getAppWidget both dereference the context on a
     * worker thread.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Shared by every call on the singleton; RemoteFetchService stores the application context
     * here.
     */
    private Context context;

    /**
     * Invoked from onPostExecute, so implementations run on the main thread and always receive a
     * non-null AppWidget.
     */
    public interface IProduitServiceCallback {
        void callback(AppWidget appWidget);
    }

    /**
     * Each call starts its own task on the thread pool executor, so several fetches can overlap
     * and each one delivers its own result.
     */
    @NonNull
    public void get(final IProduitServiceCallback callback) {
        AsyncTask<Void, Void, AppWidget> asyncTask = new AsyncTask<Void, Void, AppWidget>() {
            @Override
            protected AppWidget doInBackground(Void... params) {

                // The configuration is built only once per process; the first build also refreshes
                // the bouquet that supplies the widget file name and URL base.
                if (!WebService3S.getInstance().isInitialise()) {
                    WebService3S.WebService3SBuilder web = new WebService3S.WebService3SBuilder();
                    web.setDebug(false)
                            .setDevice(DeviceType.SMARTPHONE)
                            .setImageDefinition(ImageDefinition.SD)
                            .setUserAgentAndroid("AppMob3S-Android-")
                            .setEnvironnement("production")
                            .setUrlBaseMedia(Constante.getUrlBaseMedia())
                            .setUrlFilename("url.json")
                            .setVersionName("2.1.0")
                            .setVersionCode(1614210)
                            .setBuildDate("18/04/2016 15:31:47")
                            .build();

                    //initialisation du bouquet
                    BouquetService.getInstance().update();
                }
                // Retries the bouquet refresh when the singleton was already initialised but no
                // widget file name is known; otherwise the target URL would end in the text
                // "null".
                if (Bouquet.getInstance().getAppWidgetFileName() == null) {
                    BouquetService.getInstance().update();
                }

                // The client may be missing, and so may its civility; either case leaves civility
                // UNKNOW, which makes getDimensions fall through to the default mix.
                Client client = PreferencesManager.with(context).get("client_3S", Client.class);

                Civilite civilite = Civilite.UNKNOW;
                if (client != null && client.getCivilite() != null) {
                    Log.d(TAG, "client.getCivilite() = " + client.getCivilite());
                    civilite = Civilite.find(client.getCivilite());
                }

                // getAppWidget must come first because it may set or clear the collection
                // dimension, which getDimensions checks before anything else.
                AppWidget appWidget = getAppWidget();
                String dimension = getDimensions(civilite, appWidget);

                Log.d(TAG, "appWidget = " + appWidget);
                Log.d(TAG, String.format("getDimensions(%s) = %s", civilite.name(), dimension));

                // A null or empty dimension skips the product fetch, and the widget is returned
                // with only what the parser produced.
                if (!TextUtils.isEmpty(dimension)) {

                    List<MixProduit> mixProduits = MixProduitService.getInstance().get(dimension);
                    List<Produit> produits = new ArrayList<Produit>();

                    // A null result is replaced by an empty list so that the size log below cannot
                    // throw; mixes with null or empty product lists add nothing.
                    if (mixProduits == null || mixProduits.isEmpty()) {
                        mixProduits = new ArrayList<MixProduit>();
                    } else {
                        for (MixProduit mixProduit : mixProduits) {
                            if (mixProduit.getProduits() != null && !mixProduit.getProduits().isEmpty()) {
                                produits.addAll(mixProduit.getProduits());
                            }
                        }
                    }

                    // Products are appended to the item list of the parsed widget in mix order.
                    // For example, two mixes of 3 and 2 products add 5 items.
                    for (Produit produit : produits) {
                        appWidget.getWidgetProduitItems().add(new WidgetProduitItem(
                                produit.getLibelle(),
                                produit.getUrlFicheProduit(),
                                produit.getCodeMct(),
                                produit.getCodeMc(),
                                produit.getCodeM(),
                                produit.getPrixYcD34mc(),
                                produit.getPrixBarre4Mc(),
                                produit.getTxReduc4Mc(),
                                produit.getVisuel()
                        ));
                    }

                    Log.d(TAG, "mixProduits.size() = " + mixProduits.size());
                    Log.d(TAG, "produits.size() = " + produits.size());
                    Log.d(TAG, "appWidget.getWidgetProduitItems().size() = " + appWidget.getWidgetProduitItems().size());
                    Log.d(TAG, "appWidget.getWidgetActualiteItems().size() = " + appWidget.getWidgetActualiteItems().size());
                    Log.d(TAG, "appWidget.getWidgetItems().size() = " + appWidget.getWidgetItems().size());
                }
                return appWidget;
            }

            @Override
            protected void onPostExecute(AppWidget appWidget) {
                super.onPostExecute(appWidget);
                // Covers a null result from doInBackground, so the callback never has to check for
                // null.
                if (appWidget == null) {
                    appWidget = new AppWidget();
                }

                if (callback != null) {
                    callback.callback(appWidget);
                }
            }
        };
        // Runs on the parallel thread pool rather than the default serial executor, so this fetch
        // is not queued behind unrelated AsyncTasks.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Priority order is a non-empty collection dimension first, then the men's or women's mix by
     * civility, then the default mix. For example, a woman's civility with no collection returns
     * the women's value, and UNKNOW returns the default. The result may itself be null or empty.
     */
    private String getDimensions(Civilite civilite, AppWidget appWidget) {
        Log.d(TAG, "appWidget.getMixProduitHomme() = " + appWidget.getMixProduitHomme());
        Log.d(TAG, "appWidget.getMixProduitFemme() = " + appWidget.getMixProduitFemme());
        Log.d(TAG, "appWidget.getMixProduitCollection() = " + appWidget.getMixProduitCollection());
        Log.d(TAG, "appWidget.getMixProduitDefaut() = " + appWidget.getMixProduitDefaut());
        if (!TextUtils.isEmpty(appWidget.getMixProduitCollection())) {
            return appWidget.getMixProduitCollection();
        }
        if (civilite.isMan() || civilite.isWoman()) {
            return civilite.isMan() ? appWidget.getMixProduitHomme() : appWidget.getMixProduitFemme();
        }
        return appWidget.getMixProduitDefaut();
    }

    /**
     * Starts from an empty AppWidget, so a failed download still yields a usable widget. The URL
     * is the bouquet template base followed by the widget file name. Any exception is logged and
     * swallowed, and the stream is closed in finally whether or not parsing succeeded.
     */
    private AppWidget getAppWidget() {
        AppWidget appWidget = new AppWidget();
        InputStream is = null;
        try {
            String targetUrl = Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getAppWidgetFileName();
            Log.d(TAG, targetUrl);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.create();

            is = httpGet(targetUrl);
            appWidget = SAXXMLParser.parseAppWidget(is);

        } catch (Exception ex) {
            Log.e(TAG, "erreur de lecture du flux web " + Bouquet.getInstance().getAppWidgetFileName(), ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "erreur de la fermeture du flux " + Bouquet.getInstance().getAppWidgetFileName(), e);
                }
            }
        }

        // Guards against the parser returning null.
        if (appWidget == null) {
            appWidget = new AppWidget();
        }

        //On vérifie si l'utilisateur à visité la collection
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        String dimension = prefs.getString("lastVisitedDimension", null);
        // A time of 0 is the default when nothing was recorded; both values must be present for
        // retargeting to apply.
        long lastAccessCollection = prefs.getLong("lastAccessCollection", 0);

        // Si l'utilisateur à visité une collection
        if (dimension != null && lastAccessCollection != 0) {

            Log.d(TAG, "dimension save = " + dimension);

            // The window length comes from the parsed file; after a failed download it is whatever
            // a new AppWidget holds.
            int nbJoursRetargeting = appWidget.getNbJoursRetargeting();

            Calendar currentDate = Calendar.getInstance();
            Calendar lastAccessToTheCollection = Calendar.getInstance();
            lastAccessToTheCollection.setTimeInMillis(lastAccessCollection);

            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(lastAccessCollection);
            // In production the window is counted in days, otherwise in minutes. For example, with
            // a last access at 10:00 and a window of 3, the end is three days later at 10:00 in
            // production, or 10:03 otherwise.
            if (WebService3S.getInstance().isProduction())
                endDate.add(Calendar.DATE, nbJoursRetargeting);
            else
                endDate.add(Calendar.MINUTE, nbJoursRetargeting);

            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            Log.d(TAG, "nbJoursRetargeting = " + nbJoursRetargeting);
            Log.d(TAG, "lastAccessToTheCollection = " + formatDate.format(lastAccessToTheCollection.getTime()));
            Log.d(TAG, "endDate = " + formatDate.format(endDate.getTime()));
            Log.d(TAG, "currentDate = " + formatDate.format(currentDate.getTime()));

            appWidget.setMixProduitCollection(dimension);

            Log.d(TAG, "endDate.after(currentDate) =" + endDate.after(currentDate));

            // While the window is open, the saved dimension replaces any collection value from the
            // file. Once it has expired, the field is cleared, which also drops a collection value
            // coming from the file, so getDimensions falls back to civility or the default.
            if (endDate.after(currentDate)) {
                appWidget.setMixProduitCollection(dimension);
            } else {
                appWidget.setMixProduitCollection(null);
            }
        }

        return appWidget;
    }

    /**
     * The regex takes the first two dot-separated word groups, so for input shaped a.b.c, group 0
     * is a.b. Input that does not match yields "1.0".
     */
    private String getMiniApplicationVersionName() {
        Pattern p = Pattern.compile("^(\\w+)\\.(\\w+)");
        Matcher m = p.matcher("2.1.0");
        if (m.find()) {
            return m.group(0);
        }
        return "1.0";
    }

    /**
     * The private constructor plus the Holder class give a lazily created single instance;
     * class-loading rules make its creation thread-safe.
     */
    private ProduitService() {
    }

    public static ProduitService getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final ProduitService instance = new ProduitService();
    }
}
