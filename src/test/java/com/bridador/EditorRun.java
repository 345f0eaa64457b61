package com.bridador;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.bridador.activities.BridaDorActivityHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Editor mode as a person enters it: three fingers held 4 s on a screen, then the editor stand-in
 * talks to the device.
 */
class EditorRun {

    static ShopActivity connect() throws Exception {
        final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        SdkRun.start(shop);
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[3];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[3];
        for (int i = 0; i < 3; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50 + 60 * i;
            coords[i].y = 100;
        }
        int action = MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        shop.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 3, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shop;
    }

    /** Waits for the device's message with this cmd, running the main looper meanwhile. */
    static String await(final String cmd) throws Exception {
        final String[] line = {null};
        SdkRun.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                line[0] = SdkRun.servers().editor.await(cmd, 1);
                return line[0] != null;
            }
        });
        return line[0];
    }

    /** Closes the editor the helper keeps for the process, so the next test starts without one. */
    static void disconnect() throws Exception {
        Field field = BridaDorActivityHelper.class.getDeclaredField("editor");
        field.setAccessible(true);
        ABEditor editor = (ABEditor) field.get(null);
        if (editor != null) editor.stop();
        field.set(null, null);
        Settings.setEditorMode(false);
        Settings.setDevelopmentMode(false);
    }
}
