/*
 * Started service that runs one widget data fetch through ProduitService and publishes the result
 * in the static appWidget field for other code in the same process. Once the callback has stored
 * the data, it broadcasts DATA_FETCHED to WidgetProvider so the widgets redraw, and then it stops
 * itself.
 */
package com.galrelix.tablette.les3suisses.appwidget.info;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.galrelix.librairie.les3suisses.model.AppWidget;
import com.galrelix.librairie.les3suisses.util.Log;

public class RemoteFetchService extends Service {
    public static final String TAG = RemoteFetchService.class.getSimpleName();
    /**
     * Kept across start commands of the same instance, so a start without the extra, such as one
     * from the alarm, reuses the last known id.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Starts empty so readers never see null before the first fetch completes; the callback swaps
     * in the new object on the main thread.
     */
    public static AppWidget appWidget = new AppWidget();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // le service peut être relancé par le système sans intent
        if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            // Falls back to INVALID_APPWIDGET_ID if the extra exists but is not an int.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        Log.d(TAG, "fetchDataFromWeb(" + appWidgetId + ")");
        fetchDataFromWeb();
        return super.onStartCommand(intent, flags, startId);
    }

    private void fetchDataFromWeb() {
        // Gives the singleton the application context, so it does not hold a reference to this
        // service instance.
        ProduitService.getInstance().setContext(getApplicationContext());

        ProduitService.getInstance().get(new ProduitService.IProduitServiceCallback() {
            @Override
            public void callback(AppWidget appWidget) {
                // Defensive fallback so that the size logs and widget readers always find an
                // object.
                if (appWidget == null) {
                    RemoteFetchService.appWidget = new AppWidget();
                } else {
                    RemoteFetchService.appWidget = appWidget;
                }
                Log.d(TAG, "RemoteFetchService.appWidget.getWidgetProduitItems().size() = " + RemoteFetchService.appWidget.getWidgetProduitItems().size());
                Log.d(TAG, "RemoteFetchService.appWidget.getWidgetActualiteItems().size() = " + RemoteFetchService.appWidget.getWidgetActualiteItems().size());
                Log.d(TAG, "RemoteFetchService.appWidget.getWidgetItems().size() = " + RemoteFetchService.appWidget.getWidgetItems().size());
                // The field is assigned before the broadcast, so the receiver's redraw reads the
                // new data.
                populateWidget();
            }
        });
    }

    private void populateWidget() {
        Log.d(TAG, "populateWidget() ==> send broadcast : appWidgetId = " + appWidgetId);
        Intent widgetUpdateIntent = new Intent();
        widgetUpdateIntent.setAction(WidgetProvider.DATA_FETCHED);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        sendBroadcast(widgetUpdateIntent);

        // Stops the service after the first fetch completes, even if another start command has
        // begun a second fetch that is still running.
        this.stopSelf();
    }
}
