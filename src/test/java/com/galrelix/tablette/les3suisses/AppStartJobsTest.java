/*
 * Robolectric tests for the app's start and home screen: the launch sequence and the saved loader
 * animation, drawer navigation and selection, deep links, the about dialog's legal page, network
 * loss, back handling, the one-time tutorial, analytics calls and load errors. AppHost.start runs
 * the launcher flow up to the home screen; AppHost.launch starts from a given intent. Both record
 * each opened activity class in opened, with the matching instance at the same index in created.
 * Several tests read or change shared singletons (WebService3S, LoaderService,
 * ShowCaseViewManager, Bouquet) that the app fills during start.
 */
package com.galrelix.tablette.les3suisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ad4screen.sdk.A4S;
import com.facebook.FacebookSdk;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.webservices.LoaderService;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.activity.LoadingAnimationActivity;
import com.galrelix.tablette.les3suisses.activity.MainActivity;
import com.galrelix.tablette.les3suisses.activity.NoNetworkActivity;
import com.galrelix.tablette.les3suisses.activity.QuickViewActivity;
import com.galrelix.tablette.les3suisses.adapter.DrawerMenuAdapter;
import com.galrelix.tablette.les3suisses.fragment.LinkWebViewFragment;
import com.galrelix.tablette.les3suisses.fragment.PromoFragment;
import com.galrelix.tablette.les3suisses.fragment.SearchFragment;
import com.galrelix.tablette.les3suisses.fragment.WheezFragment;
import com.galrelix.tablette.les3suisses.service.ShowCaseViewManager;
import com.galrelix.tablette.les3suisses.testsupport.AppHost;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Jobs A1, A2, A11, A13-A16, A20, A21 from the launcher or a deep link, against the stand-ins. The
 * home screen opens on the SDK stand-in's default screen, PROMOTION.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

    @BeforeClass
    public static void standIns() {
        // Started once for the class; every test here launches the app against these servers.
        StandIns.start();
    }

    /**
     * A1: splash, loading screen, then the home screen on its default screen (the SDK stand-in's
     * PROMOTION) with the drawer filled from the backend stand-in; the loader feed that start
     * saved plays as the next start's loading animation.
     */
    @Test
    public void startOpensHomeScreenThenPlaysTheSavedLoader() {
        AppHost first = AppHost.start();
        // The launcher always passes through the loading screen before home, in this order.
        assertEquals(Arrays.<Class<?>>asList(MainActivity.class, LoadingAnimationActivity.class, HomeActivity.class),
                first.opened);
        assertTrue(first.currentFragment() instanceof PromoFragment);
        // The drawer is expected to show the fetched menu items one for one and in the same order.
        List<ActionBarGridItem> menu = WebService3S.getInstance().getMenu().getActionBarGridItems();
        ExpandableListAdapter drawer = ((ExpandableListView) first.front().findViewById(R.id.left_drawer_list))
                .getExpandableListAdapter();
        assertTrue(menu.size() > 1);
        assertEquals(menu.size(), drawer.getGroupCount());
        for (int i = 0; i < drawer.getGroupCount(); i++) {
            assertEquals(menu.get(i), drawer.getGroup(i));
            // Only the collection group has children, one per universe of the collection.
            if ("collection".equalsIgnoreCase(menu.get(i).getIdentifiant())) {
                assertEquals(WebService3S.getInstance().getLaCollection().getUniverses().size(), drawer.getChildrenCount(i));
            }
        }
        assertFalse(WebService3S.getInstance().getFaqs().isEmpty());

        final Context context = RuntimeEnvironment.getApplication();
        // The loader feed is saved after the home screen appears, so the test polls until it can
        // be read back.
        first.runUntil(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return LoaderService.getInstance().read(context) != null;
            }
        }, 10000);
        // The frame count is taken from the saved feed before the second launch.
        int items = LoaderService.getInstance().read(context).getAnimationItems().size();
        // A second launch within the same test reads the feed saved by the first.
        AppHost host = AppHost.launch(AppHost.launcherIntent());
        host.runUntilHomeScreen();
        // the frames may come after the data, once the loading screen has gone
        final ImageView loader = (ImageView) host.created.get(host.opened.indexOf(LoadingAnimationActivity.class))
                .findViewById(R.id.loaderAnimation);
        // The frames may only be set after the loading screen has gone, so the test polls for an
        // AnimationDrawable instead of checking it once.
        host.runUntil(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return loader.getDrawable() instanceof AnimationDrawable;
            }
        }, 10000);
        // More than one item is required, so that a matching frame count means the saved feed was
        // played.
        assertTrue(items > 1);
        assertEquals(items, ((AnimationDrawable) loader.getDrawable()).getNumberOfFrames());
    }

    /** A2: a drawer entry opens its screen, selected in the drawer; back returns to the one before. */
    @Test
    public void drawerEntryOpensItsScreen() {
        AppHost host = AppHost.start();
        HomeActivity home = host.homeActivity();
        DrawerLayout drawerLayout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View drawer = home.findViewById(R.id.left_drawer);
        SearchView search = (SearchView) home.findViewById(R.id.left_drawer_search);
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.left_drawer_list);
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) list.getExpandableListAdapter();
        assertTrue(host.currentFragment() instanceof PromoFragment);

        // Opening the drawer first lets the test check that choosing an entry closes it.
        home.clicBtnMenu(null);
        host.run(400);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        // A query is left in the drawer search so that its clearing on close can be seen.
        search.setQuery("ro", false);
        clickGroup(list, "LINK_MAGASINS");
        host.run(400);
        assertTrue(host.currentFragment() instanceof LinkWebViewFragment);
        assertEquals("LINK_MAGASINS", adapter.getSelectedItem().getHead().getIdentifiant());
        // the drawer closed, and the decorator's close handling emptied the search
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertEquals("", search.getQuery().toString());

        // Back returns to PromoFragment, and the drawer's selection follows it back to PROMOTION.
        host.back();
        assertTrue(host.currentFragment() instanceof PromoFragment);
        assertEquals("PROMOTION", adapter.getSelectedItem().getHead().getIdentifiant());

        // The HOME entry opens WheezFragment.
        clickGroup(list, "HOME");
        host.run(400);
        assertTrue(host.currentFragment() instanceof WheezFragment);
        assertEquals("HOME", adapter.getSelectedItem().getHead().getIdentifiant());
    }

    /** A2: a menu item without identifiant, left out of the drawer, does not shift the selected entry. */
    @Test
    public void menuItemWithoutIdentifiantLeavesTheSelectionOnItsEntry() {
        AppHost host = AppHost.start();
        HomeActivity home = host.homeActivity();
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) ((ExpandableListView) home.findViewById(R.id.left_drawer_list))
                .getExpandableListAdapter();
        // A blank item is put at the front of the menu list that the app navigates by; the drawer
        // leaves it out, so list indexes and drawer rows no longer line up.
        WebService3S.getInstance().getMenu().getActionBarGridItems().add(0, new ActionBarGridItem());
        // Index 1 now refers to the item that was first before the insert; its drawer entry, HOME,
        // must still be the one selected.
        home.navigateTo(1);
        host.run(300);
        assertTrue(host.currentFragment() instanceof WheezFragment);
        assertEquals("HOME", adapter.getSelectedItem().getHead().getIdentifiant());
    }

    /** A2: a drawer row recycled for another group gets that group's icon. */
    @Test
    public void recycledDrawerRowGetsItsGroupsIcon() {
        AppHost host = AppHost.start();
        ExpandableListView list = (ExpandableListView) host.front().findViewById(R.id.left_drawer_list);
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) list.getExpandableListAdapter();
        // A null convertView makes the adapter inflate a new row for group 0.
        View row = adapter.getGroupView(0, false, null, list);
        // Gives the icon time to be set before its drawable is read.
        host.run(300);
        ImageView icon = (ImageView) row.findViewById(R.id.iconMenu);
        Drawable homeIcon = icon.getDrawable();
        // Passing the row back as convertView for group 2 must reuse that same view.
        assertTrue(row == adapter.getGroupView(2, false, row, list));
        // The reused row must now show a different drawable from the one group 0 gave it.
        assertNotSame(homeIcon, icon.getDrawable());
    }

    private static void clickGroup(ExpandableListView list, String identifiant) {
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Entries are looked up by identifiant in the adapter's items, not by position.
            if (identifiant.equals(adapter.getItems().get(i).getHead().getIdentifiant())) {
                // The flat list position is derived from the group's packed position; the group
                // index is passed as the row id.
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
                return;
            }
        }
        // Fails the test when no drawer entry has that identifiant.
        throw new AssertionError("no drawer entry " + identifiant);
    }

    /** A11: a deep link opens its screen; coming back to the app later does not open it again. */
    @Test
    public void deepLinkOpensItsScreenOnce() {
        AppHost host = AppHost.launch(AppHost.deepLinkIntent("troissuisses://app/roue"));
        HomeActivity home = host.runUntilHomeScreen();
        host.run(300);
        // The deep link opens WheezFragment once the home screen is up.
        assertTrue(host.currentFragment() instanceof WheezFragment);

        // Another screen is opened before leaving the app; the test expects the promo screen to be
        // current.
        home.navigateTo(3);
        host.run(300);
        // Leaving for QuickViewActivity and closing it brings HomeActivity back to the front.
        openLegalPage(host, home);
        ((QuickViewActivity) host.front()).close(null);
        host.run(300);
        assertTrue(host.front() instanceof HomeActivity);
        // Coming back must leave the promo screen as it was and must not play the deep link again.
        assertTrue(host.screen(), host.currentFragment() instanceof PromoFragment);
    }

    /** A13: the about dialog opens a legal page in QuickViewActivity, whose close button returns. */
    @Test
    public void aboutDialogOpensLegalPage() {
        AppHost host = AppHost.start();
        openLegalPage(host, host.homeActivity());
        // The legal page's web view loads the legal-notice URL from Bouquet.
        assertEquals(Bouquet.getInstance().getUrlMentionsLegales(),
                shadowOf((WebView) host.front().findViewById(R.id.webview)).getLastLoadedUrl());
        ((QuickViewActivity) host.front()).close(null);
        host.run(300);
        assertTrue(host.front() instanceof HomeActivity);
    }

    private static void openLegalPage(AppHost host, HomeActivity home) {
        home.clicBtnAbout(null);
        host.run(100);
        // The about dialog is found as the last shown dialog that holds the legal-notice button.
        Dialog about = dialogWith(R.id.btnMentionsLegales);
        assertTrue(about.isShowing());
        about.findViewById(R.id.btnMentionsLegales).performClick();
        host.run(300);
        // Clicking the button dismisses the dialog before QuickViewActivity comes to the front.
        assertFalse(about.isShowing());
        assertTrue(host.front() instanceof QuickViewActivity);
    }

    /** The last dialog shown that holds the view. */
    private static Dialog dialogWith(int id) {
        // Later dialogs replace earlier matches, so the most recently shown dialog is returned;
        // null when no shown dialog holds the view.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(id) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** A14: losing the network opens the no-network screen, which ignores back and closes online. */
    @Test
    public void noNetworkScreenFollowsTheNetwork() {
        AppHost host = AppHost.start();
        HomeActivity home = host.homeActivity();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored afterwards.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // A disconnected Wi-Fi network becomes the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The connectivity broadcast is sent by hand so that the app's receiver reacts to the
        // change.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(300);
        assertTrue(host.front() instanceof NoNetworkActivity);
        // Back on the no-network screen leaves it in front.
        host.back();
        assertTrue(host.front() instanceof NoNetworkActivity);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting again closes the screen and returns to home,
        // still on promo.
        host.front().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(300);
        assertTrue(host.front() instanceof HomeActivity);
        assertTrue(host.currentFragment() instanceof PromoFragment);
    }

    /** A14: the no-network entry (id 8) opens the no-network screen and leaves the home screen as it was. */
    @Test
    public void noNetworkEntryOpensTheNoNetworkScreen() {
        AppHost host = AppHost.start();
        HomeActivity home = host.homeActivity();
        // Entry 8 opens NoNetworkActivity as an extra activity; the home screen's container keeps
        // PromoFragment.
        home.navigateTo(8);
        host.run(300);
        // The last class opened must be NoNetworkActivity.
        assertEquals(NoNetworkActivity.class, host.opened.get(host.opened.size() - 1));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PromoFragment);
    }

    /**
     * A15: back steps through the web view's pages before the screens, then asks whether to quit:
     * No stays, Yes closes the app.
     */
    @Test
    public void backWalksWebPagesScreensThenAsksToQuit() {
        AppHost host = AppHost.launch(AppHost.deepLinkIntent("troissuisses://app/roue"));
        HomeActivity home = host.runUntilHomeScreen();
        // A search is opened on top of the deep link's WheezFragment.
        home.launchSearch("robe", Bouquet.getInstance().getUrlRecherche() + "robe");
        host.run(300);
        SearchFragment results = (SearchFragment) host.currentFragment();
        CustomWebView web = (CustomWebView) results.getView().findViewById(R.id.webview);
        // the user follows a link of the results page: the web engine keeps both pages
        shadowOf(web).pushEntryToHistory(Bouquet.getInstance().getUrlRecherche() + "robe");
        shadowOf(web).pushEntryToHistory(Bouquet.getInstance().getUrlBaseNavigation() + "/produit/1");
        assertTrue(web.canGoBack());

        // The first back is consumed by the web view: the results fragment stays current.
        host.back();
        assertTrue("the web view went back a page", host.currentFragment() == results);
        // With no web history left, back pops the results to WheezFragment.
        host.back();
        assertTrue(host.currentFragment() instanceof WheezFragment);

        // Back on the bottom screen asks whether to quit.
        host.back();
        Dialog exit = dialogWith(R.id.btnOk);
        assertTrue(exit.isShowing());
        assertEquals(home.getString(R.string.info_dialog_exit), ((TextView) exit.findViewById(R.id.message)).getText().toString());
        // No closes the dialog and keeps HomeActivity in front.
        exit.findViewById(R.id.btnKo).performClick();
        host.run(100);
        assertFalse(exit.isShowing());
        assertTrue(host.front() instanceof HomeActivity);

        host.back();
        // Yes is clicked on the dialog found earlier, so the second back is expected to show that
        // same dialog.
        exit.findViewById(R.id.btnOk).performClick();
        host.run(100);
        // With no activity in front, the app has closed.
        assertNull(host.front());
    }

    /** A16: the tutorial plays on the first home screen, and not again once gone through. */
    @Test
    public void tutorialPlaysOnce() {
        AppHost host = AppHost.start();
        ShowCaseViewManager tutorial = ShowCaseViewManager.getInstance();
        // On the first home screen of this run the tutorial is showing.
        assertTrue(tutorial.getShowcaseView().isShowing());
        // Four clicks step through the tutorial to its end.
        for (int step = 0; step < 4; step++) {
            tutorial.onClick(null);
            host.run(100);
        }
        // Extra time lets the tutorial finish hiding before it is checked.
        host.run(1000);
        assertFalse(tutorial.getShowcaseView().isShowing());

        // Leaving for the legal page and coming back must not show the tutorial again.
        openLegalPage(host, host.homeActivity());
        ((QuickViewActivity) host.front()).close(null);
        host.run(500);
        assertFalse(tutorial.getShowcaseView().isShowing());
    }

    /**
     * A20: the start reports to A4S (the screen shown, the client's device info, the activity in
     * front) and activates Facebook's app events.
     */
    @Test
    public void analyticsCallsAreMade() {
        // a signed-in client
        CookieManager.getInstance().setCookie(StandIns.backendUrl(), "JSESSIONID=client-marie-7f3a; Path=/");
        AppHost host = AppHost.start();
        HomeActivity home = host.homeActivity();
        final A4S a4s = A4S.get(home);
        // A one-element array lets the anonymous Condition hand back the client id it found.
        final String[] client = new String[1];
        host.runUntil(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Every device-info bundle sent to A4S is scanned, and the last one holding
                // id_clientnat wins.
                for (Bundle deviceInfo : a4s.deviceInfos) {
                    if (deviceInfo.containsKey("id_clientnat")) {
                        client[0] = deviceInfo.getString("id_clientnat");
                    }
                }
                return client[0] != null;
            }
        }, 5000);
        // The id sent is the one the server returns for this cookie's session.
        assertEquals("100234", client[0]);
        // The promo screen's tracking event is recorded as 1014 followed by its text in brackets;
        // the full event list is shown when the check fails.
        assertTrue(a4s.events.toString(), a4s.events.contains("1014 [" + home.getString(R.string.trackEvent_promo) + "]"));
        assertFalse(a4s.inAppDisplayLocked);
        assertFalse(a4s.pushNotificationLocked);
        // A4S holds the activity that is in front.
        assertEquals(home, a4s.activity);
        assertTrue(FacebookSdk.isInitialized());
        // Facebook's SDK must be initialised and tracking activity lifecycles.
        assertTrue(ActivityLifecycleTracker.isTracking());
    }

    /** A21: a page that fails to load while online shows the loading error. */
    @Test
    public void errorIsShown() {
        AppHost host = AppHost.start();
        HomeActivity home = host.homeActivity();
        WebView basket = (WebView) home.findViewById(R.id.webviewPanier);
        // A load error is reported straight to the basket view's client with the host-lookup error
        // code; the network is still up here.
        shadowOf(basket).getWebViewClient().onReceivedError(basket, -2, "host lookup", Bouquet.getInstance().getUrlPanier());
        host.run(100);
        // While online, the error shows the loading-error toast.
        assertEquals(home.getString(R.string.error_loading_page), ShadowToast.getTextOfLatestToast());
    }
}
