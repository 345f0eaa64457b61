/*
 * Provides a web view used to log the user out: logout stores a callback and loads the logout URL,
 * and the client calls the callback when a page finishes loading. Its settings match the other web
 * views: custom user agent, wide viewport, and JavaScript and cookies enabled. Load errors are
 * only logged, and certificate errors are ignored outside production.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;

public class LogOutWebView extends WebView {

    public static final String TAG = LogOutWebView.class.getSimpleName();

    /**
     * Replaced on each logout call and null before the first one; onPageFinished checks for null.
     */
    private Callback callback;

    public LogOutWebView(Context context) {
        this(context, null);
    }

    public LogOutWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogOutWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    // The layout editor preview skips initialisation, which needs the user agent and the cookie
    // manager.
    if (!isInEditMode()) {
        initWebView();
        }

    }

    /**
     * Methode d'initialisation de la WebView.
     */
    private void initWebView() {

        getSettings().setUserAgentString(Utils.get3suissesUserAgent());
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        setWebViewClient(new WebViewClient() {

            /**
             * onReceivedError
             * @param view
             * @param errorCode
             * @param description
             * @param failingUrl
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                Log.d(TAG, "webview errorCode = " + errorCode + " failingUrl = " + failingUrl + " description = " + description);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "webview sslError ");
                // si non production
                if (!WebService3S.getInstance().isProduction()) {
                    // Outside production the certificate error is ignored and loading continues;
                    // in production the default handling cancels the load.
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Fires after any page finishes, not only the logout URL, and the callback stays
                // set for later pages.
                if (callback != null) {
                    callback.onPageFinished();
                }

            }

        });
    }

    /**
     * Logout
     */
    public void logout(Callback callback) {
        // init callback
        this.callback = callback;
        // load url de logout
        Log.d(TAG, "logout(" + Bouquet.getInstance().getUrlLogout() + ")");
        // The callback must be stored before the load starts so that the finish of this load
        // reaches it.
        loadUrl(Bouquet.getInstance().getUrlLogout());
    }

    public interface Callback {
        void onPageFinished();
    }
}
