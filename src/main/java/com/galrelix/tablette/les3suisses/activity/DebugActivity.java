/*
 * Shows the HTML text built by Utils.getAppsInformations in a single TextView, with its links
 * clickable.
 */
package com.galrelix.tablette.les3suisses.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.util.Utils;
import com.galrelix.tablette.les3suisses.R;

/**
 * Shows the app's information: version, environment and the URLs in use.
 */
public class DebugActivity extends Activity {

    public static final String TAG = DebugActivity.class.getSimpleName();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        TextView appInfos = (TextView) findViewById(R.id.appInfos);
        appInfos.setText(Html.fromHtml(Utils.getAppsInformations(this)));
        // Without LinkMovementMethod the links parsed by Html.fromHtml would be shown but not
        // respond to taps.
        appInfos.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
