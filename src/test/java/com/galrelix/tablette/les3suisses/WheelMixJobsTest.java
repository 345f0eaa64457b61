/*
 * Walks the wheel and the product mix: openFromMenu taps a drawer entry by its title, choose taps
 * wheel labels one after another, and mix waits for the mix list to get its adapter. The first
 * test checks the sentence built from the choices. The second scrolls through every row to check
 * its layout, opens a product page and, after going back, the video player. find and openFromMenu
 * are package-visible because CollectionsPromoJobsTest reuses them.
 */
package com.galrelix.tablette.les3suisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.MixProduit;
import com.galrelix.librairie.les3suisses.model.MixProduitType;
import com.galrelix.tablette.les3suisses.activity.VideoPlayerActivity;
import com.galrelix.tablette.les3suisses.fragment.MixProduitFragment;
import com.galrelix.tablette.les3suisses.fragment.MixProduitWebFragment;
import com.galrelix.tablette.les3suisses.fragment.WheezFragment;
import com.galrelix.tablette.les3suisses.testsupport.AppHost;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs A3 (wheel) and A4 (product mix) from the home screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WheelMixJobsTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void wheelChoicesNameTheSentenceAndEndOnTheirMix() {
        AppHost host = AppHost.start();
        openFromMenu(host, "Ma sélection");
        assertTrue(host.screen(), host.currentFragment() instanceof WheezFragment);

        choose(host, "Soirée");
        assertTrue(host.screen(), host.screen().contains("Pour soirée et..."));
        choose(host, "Chic");
        // Each choice extends the sentence on screen, which keeps ending in "et..." until the last
        // choice.
        assertTrue(host.screen(), host.screen().contains("Pour soirée, d'humeur chic et..."));
        // No sentence is checked after Noir here; the full sentence is checked once the mix is up.
        choose(host, "Noir");

        // the mix of soiree+chic+noir opens on the stand-in's best look for them (Total look soirée)
        mix(host);
        assertTrue(host.screen(), host.screen().contains("Pour soirée, d'humeur chic et en noir"));
        assertTrue(host.screen(), host.screen().contains("Robe fourreau satin"));
    }

    @Test
    public void mixRowsShowTheStandInsProductsAndOpenPagesAndVideo() {
        AppHost host = AppHost.start();
        openFromMenu(host, "Ma sélection");
        choose(host, "Soirée");
        choose(host, "Chic");
        choose(host, "Noir");
        ListView list = mix(host);

        // every row, scrolled into view, shows in the layout of its own type
        int video = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection scrolls row i into view, then every visible row is checked again, so
            // one row may be checked several times.
            list.setSelection(i);
            host.run(30);
            for (int c = 0; c < list.getChildCount(); c++) {
                // Child c shows adapter position first visible plus c; items that are not
                // MixProduit are skipped.
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + c);
                if (item instanceof MixProduit) {
                    MixProduitType type = ((MixProduit) item).getType();
                    // Only SMARTPHONE_PRODUCT and SMARTPHONE_TWO_RECTANGLE rows may have a rayon2
                    // view; every other type must not have one.
                    boolean twoCells = type == MixProduitType.SMARTPHONE_PRODUCT || type == MixProduitType.SMARTPHONE_TWO_RECTANGLE;
                    assertEquals(type + " row at " + (list.getFirstVisiblePosition() + c), twoCells,
                            list.getChildAt(c).findViewById(R.id.rayon2) != null);
                    if (type == MixProduitType.VIDEO) {
                        video = list.getFirstVisiblePosition() + c;
                    }
                }
            }
        }
        // The check is greater than 0, not merely found, so a video at position 0 would also fail.
        assertTrue("no video row", video > 0);

        // a product opens its page: the first row of products (after the look's square)
        int products = 1;
        // Starts at 1 and skips position 0; every item up to the first SMARTPHONE_PRODUCT must be
        // a MixProduit, or the cast fails the test.
        while (((MixProduit) list.getItemAtPosition(products)).getType() != MixProduitType.SMARTPHONE_PRODUCT) {
            products++;
        }
        list.setSelection(products);
        host.run(50);
        // The child index is the position minus the first visible one; with products 3 and first
        // visible 2, child 1 is the row.
        View row = list.getChildAt(products - list.getFirstVisiblePosition());
        assertEquals("Robe fourreau satin", ((TextView) row.findViewById(R.id.textProduct)).getText().toString());
        row.findViewById(R.id.btnProduit).performClick();
        host.run(300);
        assertTrue(host.screen(), host.currentFragment() instanceof MixProduitWebFragment);
        // The product's page is the navigation base plus /p/M1002.
        assertEquals(Bouquet.getInstance().getUrlBaseNavigation() + "/p/M1002",
                shadowOf((android.webkit.WebView) host.currentFragment().getView().findViewById(R.id.webview)).getLastLoadedUrl());

        // back on the mix, the video row opens its player
        host.back();
        host.run(300);
        // After going back the list is fetched again from the new view; video still holds the
        // position found earlier.
        list = mix(host);
        list.setSelection(video);
        host.run(50);
        list.getChildAt(video - list.getFirstVisiblePosition()).findViewById(R.id.rayon1).performClick();
        host.run(300);
        assertTrue(host.screen(), host.front() instanceof VideoPlayerActivity);
        // The player must receive the row's URL as the intent extra "url".
        assertEquals(((MixProduit) list.getItemAtPosition(video)).getUrl(), host.front().getIntent().getStringExtra("url"));
    }

    /** Taps the drawer's menu entry of that title. */
    static void openFromMenu(AppHost host, String title) {
        ListView menu = (ListView) host.front().findViewById(R.id.left_drawer_list);
        int entry = 0;
        // Scans entries from 0 upward; a title that is not in the menu makes entry run past the
        // last position.
        while (!title.equals(((ActionBarGridItem) menu.getAdapter().getItem(entry)).getTitle())) {
            entry++;
        }
        // Passes a null view, with the entry index as both position and id.
        menu.performItemClick(null, entry, entry);
        host.run(500);
    }

    /** Waits for the product mix's rows and returns its list. */
    static ListView mix(final AppHost host) {
        host.runUntil(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Ready when a MixProduitFragment is in front and its list already has an adapter;
                // the view is checked for null before the lookup.
                return host.currentFragment() instanceof MixProduitFragment && host.currentFragment().getView() != null
                        && ((ListView) host.currentFragment().getView().findViewById(R.id.mixProduitListView)).getAdapter() != null;
            }
        }, 10000);
        // Another 200 ms so the rows are laid out after the adapter is set.
        host.run(200);
        return (ListView) host.currentFragment().getView().findViewById(R.id.mixProduitListView);
    }

    /** Taps the wheel label showing bigText, then lets the next screen come. */
    static void choose(AppHost host, String bigText) {
        View label = find(host.currentFragment().getView().findViewById(R.id.wheez), bigText);
        assertTrue(bigText + " not on the wheel:\n" + host.screen(), label != null);
        ((View) label.getParent()).performClick();
        host.run(400);
    }

    static View find(View view, String text) {
        // contentEquals compares characters only, so styled text still matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order, returning the first match; a view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
