/*
 * Robolectric tests that drive the app through AppHost, launched from the launcher or from
 * deep-link intents, against the servers StandIns starts once for the class. They cover the
 * account tabs and logout, the basket badge and basket URLs, the drawer and quick-search
 * suggestions, and the menu link pages. Under Robolectric a web view only records the URL it was
 * asked to load, so each test first checks that URL and then calls browse. browse makes the real
 * request with the CookieManager cookies and calls the page's WebViewClient.onPageFinished, which
 * is what lets the app react to the page ending. signIn writes the session cookie before the app
 * or browse sends a request.
 */
package com.galrelix.tablette.les3suisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Client;
import com.galrelix.librairie.les3suisses.service.PreferencesManager;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.activity.SearchViewActivity;
import com.galrelix.tablette.les3suisses.fragment.LinkWebViewFragment;
import com.galrelix.tablette.les3suisses.fragment.SearchFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareMenuFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareWebFragment;
import com.galrelix.tablette.les3suisses.testsupport.AppHost;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs A7 (account), A8 (basket), A9 (drawer search), A10 (quick-search screen) and A12 (menu
 * link entries), each from the launcher or a deep link, against the backend stand-in. Web views
 * load nothing under Robolectric: {@link #browse} plays the browser's part for a page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBasketSearchLinkTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once before every test in the class, because each test launches the app against
        // these servers and several tests also query them directly.
        StandIns.start();
    }

    /** A7: five tabs, overview buttons switch tabs, a link opens its page, help tab, logout. */
    @Test
    public void account() throws Exception {
        // The cookie goes in before the launch, so the app's client lookup at start is made with
        // this session.
        signIn("client-paul-2c9d");
        final AppHost host = AppHost.launch(AppHost.launcherIntent());
        final HomeActivity home = host.runUntilHomeScreen();
        // The client reaches the preferences some time after the home screen appears, so the test
        // polls until it is stored rather than reading it once.
        host.runUntil(new AppHost.Condition() {
            public boolean holds() {
                return storedClient(home) != null;
            }
        }, 5000);
        assertEquals("100871", storedClient(home).getNumeroClient());

        // The click handler is called directly with no view, as the other clic* calls here are.
        home.clicBtnMonCompte(null);
        // Gives the fragment transaction time to run before the current fragment is read.
        host.run(300);
        SelfCareFragment account = (SelfCareFragment) host.currentFragment();
        ViewPager pager = (ViewPager) account.getView().findViewById(R.id.titlesPager);
        // Five pages, in the order PAGES lists them; index 2 is the orders tab.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Mes commandes", pager.getAdapter().getPageTitle(2));

        // The overview page's orders button only switches the pager to index 2; it does not push a
        // new fragment.
        page(account, 0).findViewById(R.id.btnMesCommandes).performClick();
        host.run(300);
        assertEquals(2, pager.getCurrentItem());
        // A link on the orders page replaces the account screen with a SelfCareWebFragment, whose
        // web view is checked through loaded.
        page(account, 2).findViewById(R.id.lienSuiviCommandes).performClick();
        host.run(300);
        assertTrue(host.currentFragment() instanceof SelfCareWebFragment);
        assertEquals(Bouquet.getInstance().getUrlScOrders(), loaded(host.currentFragment().getView()));

        // After back, the account fragment and its pager are looked up again instead of reusing
        // the references held before the web page opened.
        host.back();
        account = (SelfCareFragment) host.currentFragment();
        pager = (ViewPager) account.getView().findViewById(R.id.titlesPager);
        pager.setCurrentItem(4);
        host.run(300);
        // The help tab has its own web view, so loaded reads the URL from that page's view rather
        // than from a separate fragment.
        assertEquals(Bouquet.getInstance().getUrlScAidesEtServices(), loaded(page(account, 4)));

        pager.setCurrentItem(0);
        host.run(300);
        // The logout button is visible only while a client is signed in; its state after the
        // logout is checked at the end.
        View logout = page(account, 0).findViewById(R.id.btnDeconnection);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // mLogOutWebView is private, so reflection reads the hidden web view that the logout click
        // loads, taken from the page-0 fragment.
        java.lang.reflect.Field f = SelfCareMenuFragment.class.getDeclaredField("mLogOutWebView");
        f.setAccessible(true);
        WebView logOutWebView = (WebView) f.get(fragment(account, 0));
        assertEquals(Bouquet.getInstance().getUrlLogout(), shadowOf(logOutWebView).getLastLoadedUrl());
        // Ending the logout page is what clears the stored client; the test waits for that, then
        // for the toast and the hidden button.
        browse(logOutWebView);
        host.runUntil(new AppHost.Condition() {
            public boolean holds() {
                return storedClient(home) == null;
            }
        }, 5000);
        assertEquals(home.getString(R.string.deconnection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, logout.getVisibility());
    }

    /** A7: a logout whose page ends once the account screen is left still tells the client. */
    @Test
    public void logoutEndingAfterTheAccountIsLeft() throws Exception {
        signIn("client-paul-2c9d");
        AppHost host = AppHost.launch(AppHost.launcherIntent());
        HomeActivity home = host.runUntilHomeScreen();
        home.clicBtnMonCompte(null);
        host.run(300);
        SelfCareFragment account = (SelfCareFragment) host.currentFragment();
        page(account, 0).findViewById(R.id.btnDeconnection).performClick();
        // The same reflection is done before leaving, because the fragment can no longer be
        // reached through the pager afterwards.
        java.lang.reflect.Field f = SelfCareMenuFragment.class.getDeclaredField("mLogOutWebView");
        f.setAccessible(true);
        WebView logOutWebView = (WebView) f.get(fragment(account, 0));
        // The account screen is left before the logout page ends, so onPageFinished runs with its
        // fragment off screen.
        host.back();
        assertFalse(host.currentFragment() instanceof SelfCareFragment);
        browse(logOutWebView);
        // The toast is expected even though the screen that started the logout is gone.
        assertEquals(home.getString(R.string.deconnection), ShadowToast.getTextOfLatestToast());
    }

    /** A8: the badge shows the stand-in's count, the basket opens with a code, back closes it. */
    @Test
    public void basket() throws Exception {
        signIn("client-marie-7f3a");
        // The deep link carries an advantage code, which the app appends to the add-code basket
        // URL.
        final AppHost host = AppHost.launch(AppHost.deepLinkIntent("troissuisses://app/panier?codeAvantage=BIENVENUE10"));
        // The basket web view and the badge are both shown only after home is in front and the
        // basket count has arrived, hence the longer wait.
        host.runUntil(new AppHost.Condition() {
            public boolean holds() {
                return host.front() instanceof HomeActivity && basketView(host).getVisibility() == View.VISIBLE
                        && badge(host).getVisibility() == View.VISIBLE;
            }
        }, 20000);
        // The badge shows the item count this session's basket has on the server.
        assertEquals("3", badge(host).getText().toString());
        // The code is appended without a separator: add-code URL followed by BIENVENUE10.
        assertEquals(Bouquet.getInstance().getUrlAjouterCodeAvantagePanier() + "BIENVENUE10",
                shadowOf(basketView(host)).getLastLoadedUrl());

        // The first back closes the basket layer but stays on the home screen.
        host.back();
        assertEquals(View.INVISIBLE, basketView(host).getVisibility());
        ((HomeActivity) host.front()).clicBtnPanier(null);
        host.run(100);
        assertEquals(View.VISIBLE, basketView(host).getVisibility());
        assertEquals(Bouquet.getInstance().getUrlPanier(), shadowOf(basketView(host)).getLastLoadedUrl());

        // another client's session, with an empty basket: the page's end refreshes the badge
        signIn("client-paul-2c9d");
        // The page's end makes the app fetch the count again, and an empty basket hides the badge.
        browse(basketView(host));
        host.runUntil(new AppHost.Condition() {
            public boolean holds() {
                return badge(host).getVisibility() != View.VISIBLE;
            }
        }, 5000);
    }

    /** A9: three letters list the suggestions; submit and a LINK suggestion open their pages. */
    @Test
    public void drawerSearch() throws Exception {
        AppHost host = AppHost.launch(AppHost.launcherIntent());
        HomeActivity home = host.runUntilHomeScreen();
        // Opens the drawer search, whose SearchView belongs to the menu decorator.
        home.clicBtnRecherche(null);
        final SearchView search = home.getMenuDecorator().getSearchView();
        // The expected rows are fetched from the server itself, so the test follows whatever
        // suggestions it holds for rob.
        List<String[]> expected = suggestions("rob");
        search.setQuery("rob", false);
        host.runUntil(new AppHost.Condition() {
            public boolean holds() {
                // Suggestions arrive asynchronously; the adapter can still be null right after
                // setQuery.
                return search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() > 0;
            }
        }, 5000);
        Cursor rows = search.getSuggestionsAdapter().getCursor();
        assertEquals(expected.size(), rows.getCount());
        int link = -1;
        for (int i = 0; i < expected.size(); i++) {
            rows.moveToPosition(i);
            // Column 1 of the cursor is compared with each suggestion's title, row by row in
            // server order.
            assertEquals(expected.get(i)[0], rows.getString(1));
            // Keeps the index of the first LINK suggestion; if none is of that type, link stays
            // -1.
            if (link < 0 && "LINK".equals(expected.get(i)[1])) {
                link = i;
            }
        }

        // Submitting with true opens SearchFragment on the search URL with the query appended as
        // typed.
        search.setQuery("robe", true);
        host.run(300);
        WebView results = webView(host.currentFragment());
        assertTrue(host.currentFragment() instanceof SearchFragment);
        assertEquals(Bouquet.getInstance().getUrlRecherche() + "robe", shadowOf(results).getLastLoadedUrl());
        // Results stay hidden until the page ends; browse triggers that end so visibility can be
        // checked.
        browse(results);
        host.run(50);
        assertEquals(View.VISIBLE, results.getVisibility());

        // The query is typed again so the suggestion list is showing before an item is picked.
        search.setQuery("rob", false);
        host.run(1000);
        // The text field inside SearchView has no app id, so the platform's search_src_text id is
        // resolved by name.
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(
                search.getResources().getIdentifier("android:id/search_src_text", null, null));
        // The item click listener is called directly with the LINK row as both position and id.
        field.getOnItemClickListener().onItemClick(null, null, link, link);
        host.run(300);
        results = webView(host.currentFragment());
        // A LINK suggestion opens its link under the navigation base URL, not under the search
        // URL.
        assertEquals(Bouquet.getInstance().getUrlBaseNavigation() + expected.get(link)[2],
                shadowOf(results).getLastLoadedUrl());
        browse(results);
        host.run(50);
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    /** A9/A11: a search deep link's url is opened as the results page, shown once it has loaded. */
    @Test
    public void searchDeepLinkWithUrl() throws Exception {
        // The url parameter is a path; the app prefixes it with the navigation base URL.
        String path = "/FrontOfficePortail/catalogue_fra/femme/robes";
        AppHost host = AppHost.launch(AppHost.deepLinkIntent("troissuisses://app/recherche?query=robes&url=" + path));
        host.runUntilHomeScreen();
        WebView results = webView(host.currentFragment());
        assertTrue(host.currentFragment() instanceof SearchFragment);
        assertEquals(Bouquet.getInstance().getUrlBaseNavigation() + path, shadowOf(results).getLastLoadedUrl());
        // The results view is invisible while the page is still loading.
        assertEquals(View.INVISIBLE, results.getVisibility());
        browse(results);
        host.run(50);
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    /** A10: the quick-search screen suggests, then hands the search to HomeActivity. */
    @Test
    public void quickSearch() throws Exception {
        // SearchViewActivity is started on its own as a launcher entry, in the same way
        // quickSearchIntent builds its intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SearchViewActivity.class.getName());
        final AppHost host = AppHost.launch(launcher);
        final AutoCompleteTextView field = (AutoCompleteTextView) host.front().findViewById(R.id.autoCompleteSearch);
        // The transparent overlay starts gone.
        assertEquals(View.GONE, host.front().findViewById(R.id.transparentView).getVisibility());
        field.setText("rob");
        // Typing rob fills the field's adapter asynchronously, so the test waits until it has
        // rows.
        host.runUntil(new AppHost.Condition() {
            public boolean holds() {
                return field.getAdapter().getCount() > 0;
            }
        }, 5000);
        // The field lists as many suggestions as the server returns for the same term.
        assertEquals(suggestions("rob").size(), field.getAdapter().getCount());

        // Enter hands the typed text to HomeActivity, which opens SearchFragment and keeps the
        // query as mSearchQuery.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        HomeActivity home = host.runUntilHomeScreen();
        assertTrue(host.currentFragment() instanceof SearchFragment);
        assertEquals(Bouquet.getInstance().getUrlRecherche() + "rob", loaded(host.currentFragment().getView()));
        assertEquals("rob", home.getMSearchQuery());
    }

    /** A10: one press of Enter (key down, then up) hands the search over once. */
    @Test
    public void quickSearchEnterSearchesOnce() {
        AppHost host = AppHost.launch(quickSearchIntent());
        Activity screen = host.front();
        AutoCompleteTextView field = (AutoCompleteTextView) screen.findViewById(R.id.autoCompleteSearch);
        // No run happens here: started activities are read straight from the shadow, so both key
        // events go through before any check.
        field.setText("robe");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The first started activity must be HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Nothing else was started, so the key-up of the same press did not start a second search.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A10: a query with spaces, an ampersand and a hash reaches the results page whole. */
    @Test
    public void quickSearchKeepsTheWholeQuery() {
        AppHost host = AppHost.launch(quickSearchIntent());
        AutoCompleteTextView field = (AutoCompleteTextView) host.front().findViewById(R.id.autoCompleteSearch);
        field.setText("robe & pull #2");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        HomeActivity home = host.runUntilHomeScreen();
        assertEquals("robe & pull #2", home.getMSearchQuery());
        // The query is percent-encoded with Uri.encode, so robe & pull #2 becomes
        // robe%20%26%20pull%20%232 in the URL, while mSearchQuery keeps the raw text.
        assertEquals(Bouquet.getInstance().getUrlRecherche() + Uri.encode("robe & pull #2"), loaded(host.currentFragment().getView()));
    }

    private static Intent quickSearchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SearchViewActivity.class.getName());
    }

    /** A12: each LINK_* menu entry opens its own page, and is the one the drawer shows selected. */
    @Test
    public void menuLinks() {
        AppHost host = AppHost.launch(AppHost.launcherIntent());
        HomeActivity home = host.runUntilHomeScreen();
        ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.left_drawer_list);
        List<String> opened = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        // Only groups whose identifiant starts with LINK_ are clicked; the others are skipped.
        for (int group = 0; group < drawer.getExpandableListAdapter().getGroupCount(); group++) {
            ActionBarGridItem item = (ActionBarGridItem) drawer.getExpandableListAdapter().getGroup(group);
            if (item.getIdentifiant().startsWith("LINK_")) {
                // The flat position of the group comes from its packed position; the group index
                // is passed as the row id.
                drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
                host.run(300);
                assertTrue(host.currentFragment() instanceof LinkWebViewFragment);
                // The drawer's selected group must be the clicked item itself.
                assertEquals(item, home.getMenuDecorator().getCurrentSelectedMenuGroup());
                expected.add(item.getWebUrl());
                opened.add(loaded(host.currentFragment().getView()));
            }
        }
        // More than one link entry is required, so that the list comparison shows each entry opens
        // its own URL.
        assertTrue(expected.size() > 1);
        // Both lists are in drawer order, so the comparison also checks that each entry opened its
        // own page.
        assertEquals(expected, opened);
    }

    // ------------------------------------------------------------------ helpers

    private static String base() {
        // The server's base URL, read from the system property les3suisses.media; signIn,
        // suggestions and the cookie lookups all use it.
        return System.getProperty("les3suisses.media");
    }

    /** The browser's session cookie for the stand-in, as its login page would set it. */
    private static void signIn(String session) {
        // Path=/ makes the cookie apply to every path under the base URL, including the web
        // service and page URLs.
        CookieManager.getInstance().setCookie(base(), "JSESSIONID=" + session + "; Path=/");
    }

    private static Client storedClient(HomeActivity home) {
        // Reads the client the app stored under the key client_3S; null means no client is signed
        // in.
        return PreferencesManager.with(home.getApplicationContext()).get("client_3S", Client.class);
    }

    /**
     * Finds a pager page by its fragment class rather than by position; a fragment without a view
     * yet is treated as missing and ends in an AssertionError.
     */
    private static Fragment fragment(SelfCareFragment account, int position) {
        for (Fragment f : account.getChildFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && f.getClass() == PAGES[position]) {
                return f;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * The classes in pager order: index 0 holds the menu with logout, 2 the orders and 4 the help
     * web page.
     */
    private static final Class<?>[] PAGES = {
            SelfCareMenuFragment.class,
            com.galrelix.tablette.les3suisses.fragment.SelfCareMonCompteFragment.class,
            com.galrelix.tablette.les3suisses.fragment.SelfCareMesCommandesFragment.class,
            com.galrelix.tablette.les3suisses.fragment.SelfCareCarte4EFragment.class,
            com.galrelix.tablette.les3suisses.fragment.SelfCareAidesEtServicesWebFragment.class};

    private static View page(SelfCareFragment account, int position) {
        return fragment(account, position).getView();
    }

    private static WebView webView(Fragment fragment) {
        return (WebView) fragment.getView().findViewById(R.id.webview);
    }

    /**
     * Reads the last URL requested by the view with id webview under the given root.
     */
    private static String loaded(View root) {
        return shadowOf((WebView) root.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static WebView basketView(AppHost host) {
        return (WebView) host.front().findViewById(R.id.webviewPanier);
    }

    private static android.widget.TextView badge(AppHost host) {
        // The badge sits in the action bar's custom view, so it is reached through whichever
        // HomeActivity is in front.
        return (android.widget.TextView) ((HomeActivity) host.front()).getActionBar().getCustomView().findViewById(R.id.badgePanier);
    }

    /**
     * The browser's part for the page a web view last loaded: fetches it from the stand-in with the
     * cookie jar's cookies, keeps the cookies the answer sets, then tells the page's client it ended.
     */
    private static void browse(WebView view) throws Exception {
        // Uses the URL the app last asked the view to load, so it must be called after that load.
        String url = shadowOf(view).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends the cookies CookieManager holds for that URL, as a browser would; with none, no
        // Cookie header is set.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // Asking for the response code sends the request and reads the headers; the body is never
        // read.
        c.getResponseCode();
        // Header names are compared without case; the status line's null key never matches.
        for (java.util.Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String s : header.getValue()) {
                    // Each Set-Cookie value is stored for the page's URL, so a session changed by
                    // the page, such as a logout, is seen by later requests.
                    CookieManager.getInstance().setCookie(url, s);
                }
            }
        }
        c.disconnect();
        // The app's own WebViewClient receives the page end, exactly as if the web view had
        // finished loading.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /** The stand-in's suggestions for a term: title, type and link of each. */
    private static List<String[]> suggestions(String term) throws Exception {
        // The term is appended without encoding, so it must not contain characters that URLs
        // reserve.
        InputStream in = new URL(base() + "/ws/suggest?term=" + term).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // The body is parsed by Gson as an array of Recherche.
        com.galrelix.librairie.les3suisses.model.Recherche[] found = new com.google.gson.Gson().fromJson(
                new String(out.toByteArray(), StandardCharsets.UTF_8), com.galrelix.librairie.les3suisses.model.Recherche[].class);
        List<String[]> list = new ArrayList<>();
        for (com.galrelix.librairie.les3suisses.model.Recherche r : found) {
            // Each entry becomes {title, type name, link}, so index 1 is compared with LINK and
            // index 2 is appended to the navigation base URL.
            list.add(new String[] {r.getTitle(), r.getType().name(), r.getLink()});
        }
        return list;
    }
}
