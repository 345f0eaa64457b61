package com.galrelix.tablette.les3suisses;

import android.app.Activity;

import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.testsupport.AppHost;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README), not one of the suite's tests: launches MainActivity under
 * Robolectric with the stand-ins running, follows the activities it starts as the system would,
 * and prints each screen as it comes to the front: the activity and fragment in front and their
 * visible texts. Run: mvn -B -q test -Dtest=Start
 * Job A1's test is AppStartJobsTest.startOpensHomeScreenThenPlaysTheSavedLoader.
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
        // lets the home screen settle (its page, the tutorial, the basket count) before showing it
        host.run(1000);
        System.out.print("\n" + host.screen());
    }
}
