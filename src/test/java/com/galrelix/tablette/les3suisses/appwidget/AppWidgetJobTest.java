package com.galrelix.tablette.les3suisses.appwidget;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.model.Client;
import com.galrelix.librairie.les3suisses.model.WidgetProduitItem;
import com.galrelix.librairie.les3suisses.service.PreferencesManager;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.appwidget.info.RemoteFetchService;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A17: the widget as the system drives it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetJobTest {

    @BeforeClass
    public static void backend() {
        StandIns.backendUrl();
    }

    @Test
    public void widgetListsTheFeedsNewsAndTheClientsMixAndOpensATappedRow() throws Exception {
        WidgetHost host = new WidgetHost();
        Application app = host.app;
        Client client = new Client();
        client.setCivilite("MME");
        // The stored civilite is what makes the fetch choose the women's mix that the expected
        // labels come from.
        PreferencesManager.with(app).put("client_3S", client);

        // added to the home screen: the alarm re-runs RemoteFetchService every 30 min
        host.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(30 * 60 * 1000, alarm.interval);
        assertEquals(RemoteFetchService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // the update starts RemoteFetchService: feed, then the mix of the client's civilite (MME: mixProduitFemme)
        host.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{host.id}));
        host.runStartedFetch();
        List<Map<String, Object>> mix = WidgetHost.mixProducts("femme chic");
        // Labels are compared as whole lists, so the widget must keep both the mix's products and
        // their order.
        assertEquals(labels(mix), labelsOf(RemoteFetchService.appWidget.getWidgetProduitItems()));

        // the list: the feed's 3 news, then 6 (nbProduitsAffiches) of the mix's products
        List<RemoteViews> rows = host.rows();
        assertEquals(3 + 6, rows.size());
        assertEquals("Soldes jusqu'à -50 %", text(host.show(rows.get(0)), R.id.messageActu));
        assertEquals("Faites tourner la roue !", text(host.show(rows.get(2)), R.id.messageActu));
        boolean promoSeen = false;
        for (int i = 3; i < rows.size(); i++) {
            View row = host.show(rows.get(i));
            Map<String, Object> p = find(mix, text(row, R.id.textProduct));
            // Each row splits a price across two text views; rejoined with a comma they must equal
            // the French-formatted price.
            assertEquals(price(p.get("prixYcD34mc")), text(row, R.id.productPrice1) + "," + text(row, R.id.productPrice2));
            boolean promo = p.get("prixBarre4Mc") != null;
            assertEquals(promo ? View.VISIBLE : View.GONE, row.findViewById(R.id.productPromoPrice).getVisibility());
            if (promo) {
                promoSeen = true;
                assertEquals(price(p.get("prixBarre4Mc")), text(row, R.id.productPromoPrice1) + "," + text(row, R.id.productPromoPrice2));
                Object reduc = p.get("txReduc4Mc"); // a struck price may come without a rate
                assertEquals(reduc == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.tauxReduction).getVisibility());
                assertEquals(reduc == null ? "" : reduc, text(row, R.id.reducProduct));
            }
        }
        // Fails if none of the product rows had a struck price, so the promo branch above is known
        // to have run.
        assertTrue(promoSeen);

        // a tap on a product row opens HomeActivity on its product deep link, on a news row on its own
        String code = find(mix, text(host.show(rows.get(3)), R.id.textProduct)).get("codeM").toString();
        // Row 3 is the first product row, because rows 0 to 2 hold the three news items.
        assertEquals("troissuisses://app/produit?url=/p/" + code, host.tap(rows, 3));
        assertEquals("troissuisses://app/promotion", host.tap(rows, 0));

        // refresh fetches again
        Object before = RemoteFetchService.appWidget;
        host.view().findViewById(R.id.refresh).performClick();
        host.idle();
        host.runStartedFetch();
        // Checks reference identity: a new appWidget object shows that a second fetch ran rather
        // than the first result being kept.
        assertNotSame(before, RemoteFetchService.appWidget);
        assertEquals(labels(mix), labelsOf(RemoteFetchService.appWidget.getWidgetProduitItems()));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String price(Object value) {
        // Locale.FRANCE gives a comma separator and two decimals, so 12.5 becomes "12,50"; a value
        // that is not a Number makes the cast throw.
        return String.format(Locale.FRANCE, "%.2f", ((Number) value).doubleValue());
    }

    static List<String> labels(List<Map<String, Object>> products) {
        List<String> l = new ArrayList<>();
        for (Map<String, Object> p : products) {
            l.add((String) p.get("libelle"));
        }
        return l;
    }

    static List<String> labelsOf(List<WidgetProduitItem> items) {
        List<String> l = new ArrayList<>();
        for (WidgetProduitItem i : items) {
            l.add(i.getLibelle());
        }
        return l;
    }

    /**
     * Returns the first product whose label matches exactly; a label missing from the mix fails
     * the test here instead of returning null.
     */
    static Map<String, Object> find(List<Map<String, Object>> products, String label) {
        for (Map<String, Object> p : products) {
            if (label.equals(p.get("libelle"))) {
                return p;
            }
        }
        throw new AssertionError("not in the stand-in's mix: " + label);
    }
}
