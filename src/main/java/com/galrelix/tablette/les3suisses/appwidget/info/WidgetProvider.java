/*
 * Drives a list home-screen widget that refreshes on a 30-minute alarm and on demand. While at
 * least one instance exists, a repeating alarm starts RemoteFetchService; onUpdate and the refresh
 * button start it as well. When the service broadcasts DATA_FETCHED, every instance gets fresh
 * RemoteViews bound to WidgetService, and the list is told to reload. Item taps return as
 * DATA_ACTION broadcasts, which are turned into deep-link intents that open HomeActivity.
 */
package com.galrelix.tablette.les3suisses.appwidget.info;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;

public class WidgetProvider extends AppWidgetProvider {
    public static final String TAG = WidgetProvider.class.getSimpleName();
    /**
     * Custom broadcast actions handled in onReceive: fetch finished, refresh button pressed, list
     * item tapped.
     */
    public static final String DATA_FETCHED = "com.galrelix.tablette.les3suisses.DATA_FETCHED";
    public static final String UPDATE_ACTION = "com.galrelix.tablette.les3suisses.UPDATE_ACTION";
    public static final String DATA_ACTION = "com.galrelix.tablette.les3suisses.DATA_ACTION";

    /**
     * Extras read when a list item is tapped; the template intent does not set them, so they must
     * arrive through each item's fill-in intent.
     */
    public static final String EXTRA_ITEM = "com.galrelix.tablette.les3suisses.EXTRA_ITEM";
    public static final String EXTRA_APP_WIDGET_ID = "com.galrelix.tablette.les3suisses.EXTRA_APP_WIDGET_ID";
    public static final String EXTRA_URL_PRODUIT = "com.galrelix.tablette.les3suisses.EXTRA_URL_PRODUIT";
    public static final String EXTRA_URL_ACTUALITE = "com.galrelix.tablette.les3suisses.EXTRA_URL_ACTUALITE";
    public static final String EXTRA_URL_SCHEME_ACTUALITE = "com.galrelix.tablette.les3suisses.EXTRA_URL_SCHEME_ACTUALITE";

    /**
     * 30 × 60 × 1000 = 1,800,000 ms between alarm-driven fetches.
     */
    public static final long INTERVAL_UPDATE = 30 * 60 * 1000; // 30 min

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        Intent intentService = new Intent(context, RemoteFetchService.class);
        // Builds the same intent, data and request code 0 as onEnabled, so the PendingIntent
        // matches and the alarm is actually cancelled.
        intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intentService, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
        super.onEnabled(context);

        Intent intentService = new Intent(context, RemoteFetchService.class);
        // Encoding the intent into its own data URI makes it distinct for PendingIntent matching;
        // it is built before any extras, so it is identical in onEnabled and onDisabled.
        intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intentService, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves a single registered alarm.
        alarmManager.cancel(pendingIntent);
        // ELAPSED_REALTIME does not wake the device; the first trigger is immediate. The alarm
        // intent carries no widget id.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), INTERVAL_UPDATE, pendingIntent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts one service command per id; each command launches its own fetch.
        for (int i = 0; i < appWidgetIds.length; i++) {
            Log.d(TAG, "onUpdate(" + appWidgetIds[i] + ")");
            Intent serviceIntent = new Intent(context, RemoteFetchService.class);
            // The data URI is taken before the id extra is added, so all these intents carry the
            // same data.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            context.startService(serviceIntent);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds the full widget layout for one instance: the list adapter, the empty view and three
     * click targets. It is rebuilt every time DATA_FETCHED arrives.
     */
    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        Log.d(TAG, "updateWidgetListView(" + appWidgetId + ")");

        // initialisation de la list
        Log.d(TAG, "initialisation de la list");
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Set after the id extra, so the URI encodes it and each instance gets a distinct adapter
        // intent rather than sharing one factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Les données de la liste sont obtenues via un appel d'un webservice
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_info_layout);
        rv.setRemoteAdapter(R.id.listViewWidget, intent);

        // Empty view is the view to be shown when collection item list is empty
        rv.setEmptyView(R.id.listViewWidget, R.id.empty_view);

        // initialisation de l'evenement clic sur un item de la list
        Log.d(TAG, "initialisation de l'evenement clic sur un item de la list");
        Intent toastIntent = new Intent(context, WidgetProvider.class);
        toastIntent.setAction(WidgetProvider.DATA_ACTION);
        toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        toastIntent.setData(Uri.parse(toastIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Request code and data are per widget, and FLAG_UPDATE_CURRENT refreshes extras, so each
        // instance keeps its own item-tap template.
        PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.listViewWidget, toastPendingIntent);

        // initialisation de l'evenement clic sur l'icone 3S
        Log.d(TAG, "initialisation de l'evenement clic sur l'icone 3S");
        Intent collectionIntent = new Intent(context, HomeActivity.class);
        collectionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        collectionIntent.setAction(Intent.ACTION_VIEW);

        // Opens the collection screen through the app's own deep-link scheme.
        collectionIntent.setData(Uri.parse("troissuisses://app/collection"));

        // Request code 0 is shared by all instances, which is harmless because the intent is
        // identical for each.
        PendingIntent pendingCollectionIntent = PendingIntent.getActivity(context, 0, collectionIntent, 0);
        rv.setOnClickPendingIntent(R.id.icon, pendingCollectionIntent);

        // initialisation de l'evenement clic sur le bouton rafraichissement
        Log.d(TAG, "initialisation de l'evenement clic sur le bouton rafraichissement");
        Intent updateIntent = new Intent(context, WidgetProvider.class);
        updateIntent.setAction(WidgetProvider.UPDATE_ACTION);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        updateIntent.setData(Uri.parse(updateIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Per-widget refresh intent; it comes back to onReceive as UPDATE_ACTION.
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.refresh, updatePendingIntent);

        Log.d(TAG, "fin de l'initialisation de la vue du widget");
        return rv;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget broadcasts, such as updates, to onUpdate,
        // onEnabled and onDisabled before the custom actions are checked.
        super.onReceive(context, intent);
        Log.d(TAG, "intent.getAction() = " + intent.getAction());
        // Defaults to INVALID_APPWIDGET_ID when the broadcast carries no id.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        if (intent.getAction().equals(UPDATE_ACTION)) {
            Log.d(TAG, "UPDATE_ACTION appWidgetId = " + appWidgetId);

            Intent serviceIntent = new Intent(context, RemoteFetchService.class);
            // Passes the id on so that the service's DATA_FETCHED broadcast reports the widget
            // that asked.
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            context.startService(serviceIntent);
        }

        if (intent.getAction().equals(DATA_FETCHED)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Redraws every instance, not only the id in the broadcast, because all of them read
            // the same shared data.
            int[] appWidgetIds = appWidgetManager
                    .getAppWidgetIds(new ComponentName(context, WidgetProvider.class));

            Log.d(TAG, "appWidgetIds.length = " + appWidgetIds.length);

            for (int i = 0; i < appWidgetIds.length; i++) {
                Log.d(TAG, "DATA_FETCHED appWidgetId = " + appWidgetIds[i]);
                RemoteViews remoteViews = this.updateWidgetListView(context, appWidgetIds[i]);

                Log.d(TAG, "updateAppWidget, appWidgetId = " + appWidgetIds[i]);
                // The views are replaced first, and then the notification makes the list re-query
                // its factory for the new items.
                appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);

                Log.d(TAG, "notifyAppWidgetViewDataChanged, appWidgetId = " + appWidgetIds[i]);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.listViewWidget);
            }
        }

        if (intent.getAction().equals(WidgetProvider.DATA_ACTION)) {
            Log.d(TAG, "DATA_ACTION appWidgetId = " + appWidgetId);

            // clic sur un item de la liste : ouverture du produit ou de l'actualité dans l'application
            int viewIndex = intent.getIntExtra(WidgetProvider.EXTRA_ITEM, 0);
            // The index and this id are only logged.
            int extraAppWidgetId = intent.getIntExtra(WidgetProvider.EXTRA_APP_WIDGET_ID, 0);

            String urlProduit = intent.getStringExtra(WidgetProvider.EXTRA_URL_PRODUIT);
            String urlActu = intent.getStringExtra(WidgetProvider.EXTRA_URL_ACTUALITE);
            String urlSchemeActu = intent.getStringExtra(WidgetProvider.EXTRA_URL_SCHEME_ACTUALITE);

            Log.d(TAG, "Touched view : " + viewIndex);
            Log.d(TAG, "urlProduit =  " + urlProduit);
            Log.d(TAG, "urlActu =  " + urlActu);
            Log.d(TAG, "urlSchemeActu =  " + urlSchemeActu);
            Log.d(TAG, "extraAppWidgetId : " + extraAppWidgetId);

            Intent appliIntent = new Intent(context, HomeActivity.class);
            appliIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appliIntent.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
            // context; addFlags keeps the CLEAR_TOP set above.
            appliIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Precedence is product URL, then the scheme path appended after a slash, then a plain
            // link. If all three are empty, HomeActivity opens with no data.
            if (!TextUtils.isEmpty(urlProduit)) {
                appliIntent.setData(Uri.parse("troissuisses://app/produit".concat("?url=" + urlProduit)));
            } else if (!TextUtils.isEmpty(urlSchemeActu)) {
                String url = "/" + urlSchemeActu;
                appliIntent.setData(Uri.parse("troissuisses://app".concat(url)));
            } else if (!TextUtils.isEmpty(urlActu)) {
                appliIntent.setData(Uri.parse("troissuisses://app/lien".concat("?url=" + urlActu)));
            }
            context.startActivity(appliIntent);
        }
    }
}
