/*
 * Drives the collections and promotions screens through AppHost: it taps real views, lets the
 * looper run for a fixed number of milliseconds, then checks which fragment is in front, the URL
 * its WebView last loaded and the lastVisitedDimension preference. StandIns.start() runs once for
 * the class, and each test builds its own AppHost with AppHost.start(). The private helpers only
 * read state: assertPage and webUrl look at the front fragment's webview, shownTiles finds the
 * pager page at the current scroll, and items turns a list adapter into text. find and
 * openFromMenu are borrowed from WheelMixJobsTest.
 */
package com.galrelix.tablette.les3suisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.fragment.CollectionWebFragment;
import com.galrelix.tablette.les3suisses.fragment.PromoFragment;
import com.galrelix.tablette.les3suisses.fragment.UniversFragment;
import com.galrelix.tablette.les3suisses.testsupport.AppHost;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Jobs A5 (collections) and A6 (promotions) from the home screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsPromoJobsTest {

    /**
     * Path appended to Bouquet's navigation base; assertPage compares the whole URL, so both parts
     * must match exactly.
     */
    private static final String CATALOGUE = "/FrontOfficePortail/catalogue_fra/";

    @BeforeClass
    public static void standIns() {
        // Runs once before any test in the class, so every test's AppHost starts after
        // StandIns.start() has returned.
        StandIns.start();
    }

    @Test
    public void collectionsShowUniversTilesSubRayonsAndRayonsCard() {
        AppHost host = AppHost.start();
        // the action bar's logo opens the collections on the first univers
        host.front().getWindow().getDecorView().findViewById(R.id.logoActionBar).performClick();
        // Lets queued work run for 500 ms so the fragment opened by the click is in front before
        // it is checked.
        host.run(500);
        // host.screen() is the failure message, so a failed check prints what was on screen.
        assertTrue(host.screen(), host.currentFragment() instanceof UniversFragment);
        View tabs = host.currentFragment().getView().findViewById(R.id.pager_header);
        for (String univers : new String[] {"Femme", "Homme", "Maison"}) {
            // find searches the tab strip depth-first for a TextView with exactly that text; null
            // means the tab is missing.
            assertTrue(host.screen(), WheelMixJobsTest.find(tabs, univers) != null);
        }

        // the first tile of Femme (Robes, a catalogue rayon) lists its sub-rayons from the stand-in
        RecyclerView tiles = shownTiles(host);
        // The adapter holds three tiles, but only the first is tapped here.
        assertEquals(3, tiles.getAdapter().getItemCount());
        tiles.getChildAt(0).findViewById(R.id.clickableRayon1).performClick();
        host.run(800);
        // After 800 ms the tile's dimension must be stored under lastVisitedDimension in the
        // widget3suisses preferences.
        assertEquals("femme robe", host.front().getSharedPreferences("widget3suisses", Context.MODE_PRIVATE)
                .getString("lastVisitedDimension", null));
        // getLatestDialog returns the most recently shown dialog, which is the sub-rayon list
        // opened by the tile.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView subRayons = (ListView) dialog.findViewById(R.id.listRayon);
        assertEquals("[Voir tout, Robes longues, Robes courtes]", items(subRayons));
        // Position 1 is the second item, Robes longues, so the expected page is
        // femme/robes/longues; position 0 would be Voir tout.
        subRayons.performItemClick(null, 1, 1);
        host.run(300);
        assertPage(host, CATALOGUE + "femme/robes/longues");

        // back on the collections, re-tapping the selected tab shows the card of Femme's rayons
        host.back();
        host.run(300);
        WheelMixJobsTest.find(host.currentFragment().getView().findViewById(R.id.pager_header), "Femme").performClick();
        host.run(500);
        View card = host.currentFragment().getView().findViewById(R.id.cardView);
        assertEquals(View.VISIBLE, card.getVisibility());
        LinearLayout rayons = (LinearLayout) card.findViewById(R.id.rayons);
        // The card's rayons layout has four children; Vestes is then picked by its text, not by
        // its position.
        assertEquals(4, rayons.getChildCount());
        WheelMixJobsTest.find(rayons, "Vestes").performClick();
        host.run(300);
        assertPage(host, CATALOGUE + "femme/vestes");
    }

    /** A5: a tap on a rayon without URL only records it, and the next tile still answers. */
    @Test
    public void aRayonWithoutUrlLeavesTheOtherTilesWorking() {
        AppHost host = AppHost.start();
        // Clears the URL of the first rayon of the first collection of the first univers, which
        // the first tile shows, before the screen is opened.
        WebService3S.getInstance().getLaCollection().getUniverses().get(0).getCollections().get(0).getRayons().get(0).setUrlRayon("");
        host.front().getWindow().getDecorView().findViewById(R.id.logoActionBar).performClick();
        host.run(500);
        RecyclerView tiles = shownTiles(host);
        tiles.getChildAt(0).findViewById(R.id.clickableRayon1).performClick();
        host.run(300);
        // With an empty URL the tap opens no page, so UniversFragment is still in front.
        assertTrue(host.currentFragment() instanceof UniversFragment);
        // tiles still points to the same RecyclerView, so child 1 is the second tile; femme
        // maillot in the preferences shows that its tap went through.
        tiles.getChildAt(1).findViewById(R.id.clickableRayon1).performClick();
        host.run(800);
        assertEquals("femme maillot", host.front().getSharedPreferences("widget3suisses", Context.MODE_PRIVATE)
                .getString("lastVisitedDimension", null));
    }

    @Test
    public void promotionsOpenFromTheMenuWithTheirPage() throws Exception {
        AppHost host = AppHost.start();
        WheelMixJobsTest.openFromMenu(host, "Promotions");
        assertTrue(host.screen(), host.currentFragment() instanceof PromoFragment);
        String url = webUrl(host);
        assertEquals(Bouquet.getInstance().getUrlBaseNavigation() + "/promotions", url);
        // Opens a real HTTP connection to that URL and expects status 200, so the address must be
        // served while the test runs.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /**
     * Fails unless a CollectionWebFragment is in front and its webview last loaded the navigation
     * base plus path.
     */
    private static void assertPage(AppHost host, String path) {
        assertTrue(host.screen(), host.currentFragment() instanceof CollectionWebFragment);
        assertEquals(Bouquet.getInstance().getUrlBaseNavigation() + path, webUrl(host));
    }

    private static String webUrl(AppHost host) {
        // Robolectric's getLastLoadedUrl records the last loadUrl call on that webview.
        return shadowOf((WebView) host.currentFragment().getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The tiles of the page the pager shows (it also keeps its neighbours). */
    private static RecyclerView shownTiles(AppHost host) {
        ViewGroup pager = (ViewGroup) host.currentFragment().getView().findViewById(R.id.titlesPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page counts as shown when its left edge equals the pager's scroll; with scrollX
            // 1000, the child whose left is 1000 is returned, whatever its index.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (RecyclerView) pager.getChildAt(i).findViewById(R.id.collections);
            }
        }
        // If no child lines up with the scroll, no page is settled, so the test fails and prints
        // the screen.
        throw new AssertionError("no page shown:\n" + host.screen());
    }

    private static String items(AbsListView list) {
        StringBuilder sb = new StringBuilder();
        // Uses the adapter's count, not the visible children, so items off screen are included; an
        // empty adapter gives just "]".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "[" : ", ").append(list.getAdapter().getItem(i));
        }
        return sb.append("]").toString();
    }
}
