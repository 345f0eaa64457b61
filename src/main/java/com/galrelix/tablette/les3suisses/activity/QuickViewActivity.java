/*
 * Title-less screen holding a web view that loads the URL passed in the QUICKVIEW_URL intent
 * extra. The close method takes a View, the signature a click handler needs, and finishes the
 * activity.
 */
package com.galrelix.tablette.les3suisses.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.R;

public class QuickViewActivity extends Activity {

    public static final String QUICKVIEW_URL = "QUICKVIEW_URL";

    public static final String TAG = QuickViewActivity.class.getSimpleName();

    private CustomWebView mWebView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quickview);
        mWebView = (CustomWebView) findViewById(R.id.webview);
        // Renders in software, without hardware acceleration. The two settings after it keep the
        // page from being laid out at a wide viewport and zoomed out to fit.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        String urlToLoad = getIntent().getStringExtra(QUICKVIEW_URL);
        Log.d(TAG, "url to load = " + urlToLoad);
        mWebView.loadUrl(urlToLoad);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void close(View v) {
        finish();
    }

}
