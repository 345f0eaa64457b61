package com.galrelix.tablette.les3suisses.appwidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.appwidget.info.RemoteFetchService;
import com.galrelix.tablette.les3suisses.appwidget.info.WidgetProvider;
import com.galrelix.tablette.les3suisses.appwidget.info.WidgetService;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the home screen's part for the widget tests: binds a widget id to WidgetProvider, sends
 * the system's broadcasts, runs the services the widget starts, shows the rows and taps them.
 */
final class WidgetHost {

    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final ComponentName provider = new ComponentName(app, WidgetProvider.class);
    final int id = 1;

    WidgetHost() {
        shadowOf(manager).bindAppWidgetId(id, provider);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent.setComponent(provider));
        idle();
    }

    /** Runs the RemoteFetchService the widget started, until its answer reached the widget. */
    void runStartedFetch() throws InterruptedException {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null || !RemoteFetchService.class.getName().equals(started.getComponent().getClassName()));
        Object before = RemoteFetchService.appWidget;
        Robolectric.buildService(RemoteFetchService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 400 && RemoteFetchService.appWidget == before; i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
    }

    View view() {
        return shadowOf(manager).getViewFor(id);
    }

    /** The list's rows as the host gets them from WidgetService's factory, on a thread of its own. */
    List<RemoteViews> rows() throws Exception {
        Intent intent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        final RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class, intent)
                .create().get().onGetViewFactory(intent);
        factory.onCreate();
        return Executors.newSingleThreadExecutor().submit(new Callable<List<RemoteViews>>() {
            public List<RemoteViews> call() {
                factory.onDataSetChanged();
                List<RemoteViews> rows = new ArrayList<>();
                for (int i = 0; i < factory.getCount(); i++) {
                    RemoteViews row = factory.getViewAt(i);
                    row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the host's RemoteViewsAdapter marks it
                    rows.add(row);
                }
                return rows;
            }
        }).get();
    }

    View show(RemoteViews row) {
        return row.apply(app, new FrameLayout(app));
    }

    /** Shows the rows in the widget's list, taps one and returns the deep link HomeActivity is opened on. */
    String tap(final List<RemoteViews> rows, int position) {
        ListView list = view().findViewById(R.id.listViewWidget);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int p) { return null; }
            public long getItemId(int p) { return p; }
            public View getView(int p, View convertView, ViewGroup parent) { return rows.get(p).apply(app, parent); }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        list.performItemClick(list.getChildAt(position), position, position);
        return opened();
    }

    /** The deep link of the HomeActivity the widget opened. */
    String opened() {
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getDataString();
    }

    /** The products of every block of the stand-in's mix for these dimensions, as it sends them. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> mixProducts(String dimensions) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandIns.backendUrl() + "/ws/mixproduit").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("dimensions=" + URLEncoder.encode(dimensions, "UTF-8")).getBytes("UTF-8"));
        }
        Map<String, Object> mix = new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), Map.class);
        List<Map<String, Object>> products = new ArrayList<>();
        for (Object block : (List<Object>) mix.get("mixproduit")) {
            Object p = ((Map<String, Object>) block).get("produits");
            if (p != null) {
                products.addAll((List<Map<String, Object>>) p);
            }
        }
        return products;
    }
}
