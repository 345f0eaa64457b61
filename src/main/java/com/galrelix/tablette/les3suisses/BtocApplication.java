/*
 * Sets up the process-wide services when the application starts. It measures the default display
 * and builds the WebService3S singleton with tablet, SD image and production settings plus that
 * screen size, then points Bouquet's cookie domain at the media base URL, registers BridaDor
 * access and starts the Facebook SDK. The built instance is not kept here:
 * getWheezLabelForTrackEvent reads it back through WebService3S.getInstance() to turn the wheel
 * choices into tracking labels.
 */
package com.galrelix.tablette.les3suisses;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.bridador.BridaDor;
import com.bridador.Settings;
import com.facebook.FacebookSdk;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.DeviceType;
import com.galrelix.librairie.les3suisses.model.ImageDefinition;
import com.galrelix.librairie.les3suisses.model.WzElement;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.util.Constante;

import java.util.Map;

/**
 * Sets up, once per process, the web services, the A/B test access and Facebook's SDK.
 */
public class BtocApplication extends Application {

    public static final String TAG = BtocApplication.class.getSimpleName();

    private static final String BRIDADOR_APP_ID = "les3suisses-tablette";
    private static final String BRIDADOR_ACCESS_KEY_DEV = "les3suisses-dev-key";
    private static final String BRIDADOR_ACCESS_KEY_PROD = "les3suisses-prod-key";

    private HomeActivity redirectListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // Pixel size of the default display, filled in by getSize and handed to the web service
        // builder below.
        Point size = new Point();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        new WebService3S.WebService3SBuilder()
                .setDebug(false)
                .setDevice(DeviceType.TABLET)
                .setImageDefinition(ImageDefinition.SD)
                .setUserAgentAndroid(Constante.USER_AGENT_ANDROID)
                .setEnvironnement("production")
                .setUrlBaseMedia(Constante.getUrlBaseMedia())
                .setUrlFilename("url.json")
                .setVersionName("2.1.0")
                .setVersionCode(1614210)
                .setBuildDate("18/04/2016 15:31:47")
                .setScreenSize(size)
                .build();
        // the client's cookie is looked up under the site's address
        Bouquet.getInstance().setDomaine(Constante.getUrlBaseMedia());

        // Registers the app id with both access keys first; a bridador.server system property,
        // when set, then replaces the server.
        BridaDor.setBridaDorAccess(BRIDADOR_APP_ID, BRIDADOR_ACCESS_KEY_DEV, BRIDADOR_ACCESS_KEY_PROD);
        if (System.getProperty("bridador.server") != null) {
            Settings.setServer(System.getProperty("bridador.server"));
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * The home screen in front, to which push and in-app links are routed.
     */
    public void setRedirectListener(HomeActivity redirectListener) {
        this.redirectListener = redirectListener;
    }

    /**
     * The wheel's choices in step order, or null before the first choice.
     */
    public String[] getWheezLabelForTrackEvent() {
        // The wheel choices stored in the web service singleton, keyed by step number.
        Map<Integer, WzElement> wzElements = WebService3S.getInstance().getWzElements();
        // Before any choice the map is empty and callers get null rather than an empty array.
        if (wzElements.isEmpty()) {
            return null;
        }
        String[] labels = new String[wzElements.size()];
        // Keys are read from 1 up to the map's size, so the steps are expected to be numbered from
        // 1 with no gap; with steps 1, 2 and 3, labels[0], labels[1] and labels[2] get their big
        // texts in that order.
        for (int i = 1; i <= labels.length; i++) {
            labels[i - 1] = wzElements.get(i).getBigText();
        }
        return labels;
    }
}
