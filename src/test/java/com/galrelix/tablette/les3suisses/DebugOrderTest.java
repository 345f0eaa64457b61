/*
 * Starts the app from its launcher intent, waits for HomeActivity, opens the direct-order screen
 * with navigateTo(9) and checks that its webview loaded getUrlBaseTunnelCommande(). Then it starts
 * DebugActivity from the same home activity and checks the version and media lines of its
 * information text.
 */
package com.galrelix.tablette.les3suisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.tablette.les3suisses.activity.DebugActivity;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.fragment.CommandeDirecteFragment;
import com.galrelix.tablette.les3suisses.testsupport.AppHost;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A19: the debug screen and the direct-order screen, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DebugOrderTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void debugScreenShowsTheAppInformationAndDirectOrderOpens() {
        AppHost host = AppHost.launch(AppHost.launcherIntent());
        // runUntilHomeScreen returns the HomeActivity once it is in front, which the navigation
        // calls below need.
        HomeActivity home = host.runUntilHomeScreen();

        home.navigateTo(9);
        host.run(100);
        assertTrue(host.currentFragment() instanceof CommandeDirecteFragment);
        WebView page = (WebView) host.currentFragment().getView().findViewById(R.id.webview);
        // The last loaded URL must equal the base exactly, with nothing appended.
        assertEquals(Bouquet.getInstance().getUrlBaseTunnelCommande(), shadowOf(page).getLastLoadedUrl());

        home.startActivity(new Intent(home, DebugActivity.class));
        host.run(100);
        // host.front() is now DebugActivity, so appInfos is looked up in its layout.
        String infos = ((TextView) host.front().findViewById(R.id.appInfos)).getText().toString();
        assertTrue(infos, infos.contains("Version : 2.1.0"));
        // The media line must match the les3suisses.media system property; if that property is
        // unset, the expected text ends in null.
        assertTrue(infos, infos.contains("Media : " + System.getProperty("les3suisses.media")));
    }
}
