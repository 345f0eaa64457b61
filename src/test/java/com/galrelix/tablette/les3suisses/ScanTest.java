/*
 * Checks the scan flow end to end: navigation opens CameraActivity, a click beside the preview
 * takes a picture, and PictureCamera replaces Robolectric's camera shadow so that takePicture
 * returns a real JPEG of one colour. The test waits for ResultScanFragment to list results, then
 * compares the listed items with what WebService3S kept for the magazine or street scan. Before
 * each test a new AppHost reaches the home screen and the kept magazine scan is cleared. The
 * static colour has to be set before the click, because the shadow reads it when the picture is
 * taken.
 */
package com.galrelix.tablette.les3suisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.activity.CameraActivity;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.fragment.MenuScanFragment;
import com.galrelix.tablette.les3suisses.fragment.ResultScanFragment;
import com.galrelix.tablette.les3suisses.testsupport.AppHost;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** A18: scan from the home screen, the camera's picture through the Picalike stand-in, kept and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.PictureCamera.class)
public class ScanTest {

    /** The host's camera shadow, delivering a plain picture of one colour instead of no bytes. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static, so a shadow instance created by Robolectric sees the value the test sets; with
         * TYPE_INT_RGB the top byte of the value is ignored.
         */
        static int colour;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // 64 by 48 pixels, all set to colour, so the picture holds that one colour up to JPEG
            // rounding.
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, colour);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // ImageIO encodes JPEG for "jpg"; an IOException becomes a test failure.
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // Only the jpeg callback is called, with null as its Camera; shutter and raw are never
            // used.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private AppHost host;
    private HomeActivity home;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void openHome() {
        host = AppHost.launch(AppHost.launcherIntent());
        home = host.runUntilHomeScreen();
        // Clears the kept magazine scan so that getMagScan reflects only the current test's
        // picture; the street scan is not reset.
        WebService3S.getInstance().setMagScan(null);
    }

    @Test
    public void magazineScanFromHomeIsKeptAndShown() {
        // This brings CameraActivity to the front, which the cast in takePicture requires.
        home.navigateTo(5);
        host.run(100);
        takePicture(0xb03040, "Cadrez la page du magazine");

        ListAdapter shown = results();
        // Five results; the first id is checked both in the list and in what WebService3S kept, so
        // the display and the stored scan agree.
        assertEquals(5, shown.getCount());
        assertEquals("M1001", shown.getItem(0)); // Robe longue fleurie, #b03040
        assertEquals("M1001", WebService3S.getInstance().getMagScan().getResults().get(0).getId());
    }

    @Test
    public void streetScanFromTheScanMenuIsKeptAndShown() {
        // nothing in the code opens MenuScanFragment: put it in front as navigateTo does
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new MenuScanFragment()).commitAllowingStateLoss();
        host.run(50);
        // btnStreetScan opens the camera with the hint that takePicture checks for the street
        // scan.
        host.currentFragment().getView().findViewById(R.id.btnStreetScan).performClick();
        host.run(100);
        takePicture(0xd04050, "Cadrez la tenue à retrouver");

        ListAdapter shown = results();
        // only the swimwear of the street scan's category, the closest colour first
        assertEquals(3, shown.getCount());
        // Here the listed items are product names, where the magazine scan lists ids.
        assertEquals("Bikini imprimé", shown.getItem(0));
        assertEquals("Bikini imprimé", WebService3S.getInstance().getStreetScan().getResults().get(0).getName());
        // After the scan the app is back on HomeActivity, with the results fragment inside it.
        assertTrue(host.front() instanceof HomeActivity);
    }

    @Test
    public void cancellingTheCameraReturnsToTheScreenBefore() {
        // Recorded before navigating, so the check after back compares with the fragment the home
        // screen had.
        Class<?> before = host.currentFragment().getClass();
        home.navigateTo(5);
        host.run(100);
        assertTrue(host.front() instanceof CameraActivity);

        host.back();
        host.run(100);
        assertTrue(host.front() instanceof HomeActivity);
        assertEquals(before, host.currentFragment().getClass());
    }

    private void takePicture(int colour, String hint) {
        CameraActivity camera = (CameraActivity) host.front();
        // The hint is checked first, so a wrong screen fails before any picture is taken.
        assertEquals(hint, ((TextView) camera.findViewById(R.id.scanHint)).getText().toString());
        PictureCamera.colour = colour;
        ViewGroup frame = (ViewGroup) camera.findViewById(R.id.cameraPreview).getParent();
        // The capture control is taken to be the last child of the preview's parent; another child
        // order would click a different view.
        frame.getChildAt(frame.getChildCount() - 1).performClick();
        // Polls until ResultScanFragment is in front with a non-empty list, for up to 10000 ms.
        host.runUntil(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.currentFragment() instanceof ResultScanFragment && results() != null && results().getCount() > 0;
            }
        }, 10000);
    }

    private ListAdapter results() {
        View view = host.currentFragment().getView();
        // Returns null while the front fragment has no view yet, which the condition above treats
        // as not ready.
        return view == null ? null : ((ListView) view.findViewById(R.id.listResult)).getAdapter();
    }
}
