package com.galrelix.tablette.les3suisses.appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.model.AppWidget;
import com.galrelix.librairie.les3suisses.model.Client;
import com.galrelix.librairie.les3suisses.model.WidgetActualiteItem;
import com.galrelix.librairie.les3suisses.model.WidgetProduitItem;
import com.galrelix.librairie.les3suisses.service.PreferencesManager;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.appwidget.info.ProduitService;
import com.galrelix.tablette.les3suisses.appwidget.info.RemoteFetchService;
import com.galrelix.tablette.les3suisses.appwidget.info.WidgetProvider;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.galrelix.tablette.les3suisses.appwidget.AppWidgetJobTest.labels;
import static com.galrelix.tablette.les3suisses.appwidget.AppWidgetJobTest.labelsOf;
import static com.galrelix.tablette.les3suisses.appwidget.AppWidgetJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the widget rests on: which mix it fetches, which rows it shows and how, where a tap leads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetRulesTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final WidgetHost host = new WidgetHost();

    @BeforeClass
    public static void backend() {
        StandIns.backendUrl();
    }

    @Test
    public void mixIsTheCollectionVisitedWithinTheRetargetingDaysElseTheCivilitesElseTheDefault() throws Exception {
        Client paul = new Client();
        paul.setCivilite("M");
        PreferencesManager.with(host.app).put("client_3S", paul);

        visitedCollection("maillot", 2); // the feed's nbJoursRetargeting is 3
        assertEquals(labels(WidgetHost.mixProducts("maillot")), fetch());
        visitedCollection("maillot", 4);
        assertEquals(labels(WidgetHost.mixProducts("homme chic")), fetch());
        PreferencesManager.with(host.app).del("client_3S");
        assertEquals(labels(WidgetHost.mixProducts("chic")), fetch());
    }

    @Test
    public void rowsAreTheNewsThenAtMostTheShownCountOfProductsPricedInEurosAndCents() throws Exception {
        AppWidget widget = new AppWidget();
        WidgetActualiteItem news = new WidgetActualiteItem();
        news.setMessage("<b>Nouveau</b>");
        widget.getWidgetActualiteItems().add(news);
        widget.getWidgetProduitItems().add(new WidgetProduitItem("Canapé", "/p/1", null, null, null, 1234.5f, null, null, null));
        widget.getWidgetProduitItems().add(new WidgetProduitItem("Robe", "/p/2", null, null, null, 19.9f, 29.9f, "-33%", null));
        widget.getWidgetProduitItems().add(new WidgetProduitItem("Pull", "/p/3", null, null, null, 9.99f, null, null, null));
        RemoteFetchService.appWidget = widget;

        widget.setNbProduitsAffiches(2);
        assertEquals(1 + 2, host.rows().size());

        widget.setNbProduitsAffiches(5);
        List<RemoteViews> rows = host.rows();
        assertEquals(1 + 3, rows.size());
        assertEquals("Nouveau", text(host.show(rows.get(0)), R.id.messageActu));
        for (RemoteViews rv : rows.subList(1, 4)) {
            View row = host.show(rv);
            String label = text(row, R.id.textProduct);
            String euros = text(row, R.id.productPrice1).replaceAll("\\D", "");
            String cents = text(row, R.id.productPrice2);
            int promo = row.findViewById(R.id.productPromoPrice).getVisibility();
            int color = ((TextView) row.findViewById(R.id.productPrice1)).getCurrentTextColor();
            if (label.equals("Canapé")) {
                assertEquals("1234,50", euros + "," + cents);
                assertEquals(View.GONE, promo);
                assertEquals(host.app.getResources().getColor(R.color.coloris_noir), color);
            } else if (label.equals("Robe")) {
                assertEquals("19,90", euros + "," + cents);
                assertEquals(View.VISIBLE, promo);
                assertEquals("29,90", text(row, R.id.productPromoPrice1) + "," + text(row, R.id.productPromoPrice2));
                assertEquals("-33%", text(row, R.id.reducProduct));
                assertEquals(host.app.getResources().getColor(R.color.coloris_rouge_promotion), color);
            } else {
                assertEquals("Pull", label);
                assertEquals("9,99", euros + "," + cents);
            }
        }
    }

    @Test
    public void aProductWithAnEmptyImageAddressIsListed() throws Exception {
        AppWidget widget = new AppWidget();
        widget.getWidgetProduitItems().add(new WidgetProduitItem("Pull", "/p/3", null, null, null, 9.99f, null, null, ""));
        widget.setNbProduitsAffiches(1);
        RemoteFetchService.appWidget = widget;
        List<RemoteViews> rows = host.rows();
        assertEquals(1, rows.size());
        assertEquals("Pull", text(host.show(rows.get(0)), R.id.textProduct));
    }

    @Test
    public void aNewsRowWithoutSchemeOpensItsLinkPage() {
        host.broadcast(new Intent(WidgetProvider.DATA_ACTION)
                .putExtra(WidgetProvider.EXTRA_URL_ACTUALITE, "/promo/soldes"));
        assertEquals("troissuisses://app/lien?url=/promo/soldes", host.opened());
    }

    private void visitedCollection(String dimension, int daysAgo) {
        host.app.getSharedPreferences("widget3suisses", Context.MODE_PRIVATE).edit()
                .putString("lastVisitedDimension", dimension)
                .putLong("lastAccessCollection", System.currentTimeMillis() - daysAgo * DAY)
                .commit();
    }

    /** Fetches as RemoteFetchService does; the labels of the products the widget got. */
    private List<String> fetch() throws InterruptedException {
        final AppWidget[] got = new AppWidget[1];
        ProduitService.getInstance().setContext(host.app);
        ProduitService.getInstance().get(new ProduitService.IProduitServiceCallback() {
            @Override
            public void callback(AppWidget appWidget) {
                got[0] = appWidget;
            }
        });
        for (int i = 0; i < 400 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return labelsOf(got[0].getWidgetProduitItems());
    }
}
