package com.galrelix.tablette.les3suisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.activity.LoadingAnimationActivity;
import com.galrelix.tablette.les3suisses.activity.MainActivity;
import com.galrelix.tablette.les3suisses.fragment.PromoFragment;
import com.galrelix.tablette.les3suisses.fragment.WheezFragment;
import com.galrelix.tablette.les3suisses.testsupport.AppHost;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The program's start (README): launches MainActivity under Robolectric with the stand-ins
 * running, follows the activities it starts as the system would, and prints each screen as it
 * comes to the front: the activity and fragment in front and their visible texts.
 * Run: mvn -B -q test -Dtest=Start
 * Also job A1's test: splash, loading screen, then the home screen on its default screen (the SDK
 * stand-in's "Default screen", PROMOTION) with the drawer filled from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void start() {
        final AppHost host = AppHost.launch(AppHost.launcherIntent());
        final Activity[] shown = new Activity[1];
        host.runUntil(new AppHost.Condition() {
            @Override
            public boolean holds() {
                if (host.front() != shown[0] && !(host.front() instanceof HomeActivity)) {
                    shown[0] = host.front();
                    System.out.print("\n" + host.screen());
                }
                return host.front() instanceof HomeActivity && host.currentFragment() != null;
            }
        }, 30000);
        // lets the home screen settle (tutorial, basket count) before showing it
        host.run(500);
        System.out.print("\n" + host.screen());

        assertEquals(Arrays.<Class<?>>asList(MainActivity.class, LoadingAnimationActivity.class, HomeActivity.class),
                host.opened);
        HomeActivity home = (HomeActivity) host.front();
        Fragment screen = host.currentFragment();
        assertEquals(System.getProperty("bridador.server") != null ? PromoFragment.class : WheezFragment.class,
                screen.getClass());

        // the drawer holds the menu feed's entries, the collection group the univers titles
        List<ActionBarGridItem> menu = WebService3S.getInstance().getMenu().getActionBarGridItems();
        ExpandableListAdapter drawer = ((ExpandableListView) home.findViewById(R.id.left_drawer_list))
                .getExpandableListAdapter();
        assertTrue(drawer.getGroupCount() > 1);
        assertEquals(menu.size(), drawer.getGroupCount());
        for (int i = 0; i < drawer.getGroupCount(); i++) {
            assertEquals(menu.get(i), drawer.getGroup(i));
            if ("collection".equalsIgnoreCase(menu.get(i).getIdentifiant())) {
                assertEquals(WebService3S.getInstance().getLaCollection().getUniverses().size(),
                        drawer.getChildrenCount(i));
            }
        }
        // the loading screen handed the FAQ to WebService3S
        assertFalse(WebService3S.getInstance().getFaqs().isEmpty());
    }
}
