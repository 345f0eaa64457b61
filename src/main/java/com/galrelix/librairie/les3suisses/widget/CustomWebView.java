/*
 * Wraps a web view that loads site pages with a custom user agent, JavaScript and cookies enabled,
 * and sends its page lifecycle through an inner client. Layout attributes set the
 * cart-interception and status-code flags, and setters can later change these along with the
 * search and clear-history flags. The inner client refreshes the cart count on cart, navigation
 * and self-care pages and on mini-cart AJAX resources. It hands mailto, market, map and
 * redirect-listed links to other activities and reports load and connectivity failures to the
 * error and network managers. Status-code failures arrive from a shared service, whose listener
 * this view becomes on initialisation, and are handled on the main thread by going back and
 * showing a loading error.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad4screen.sdk.A4SWebView;
import com.galrelix.librairie.les3suisses.R;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.service.AppErrorManager;
import com.galrelix.librairie.les3suisses.service.NetworkManager;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.galrelix.librairie.les3suisses.util.WebViewRedirect;
import com.galrelix.librairie.les3suisses.webservices.CheckStatusCodeService;
import com.galrelix.librairie.les3suisses.webservices.PanierService;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;

import java.net.MalformedURLException;
import java.net.URL;

public class CustomWebView extends A4SWebView implements CheckStatusCodeService.CheckStatusCodeServiceListener {

    public static final String TAG = CustomWebView.class.getSimpleName();

    /**
     * Regular expression for cart-add call names: SRV_PAN_, one or more digits, any single
     * character, then call.
     */
    public static final String REGEX_APPEL_AJAX_AJOUT_PANIER = "SRV_PAN_\\d+.call";
    private Context mContext;
    private ProgressDialog3S progressDialog3S;
    /**
     * When true, onPageStarted stops any page whose URL contains the cart URL, notifies the
     * listener and calls reload instead of letting that page load.
     */
    private boolean interceptUrlPanier;

    /**
     * Marks a search-results view: onPageFinished then makes it visible, or backs out with a
     * no-result error when a searchTerms page has a no-product title.
     */
    private boolean seachWebView = false;

    /**
     * One-shot flag: the next onPageFinished clears the back history and resets it to false.
     */
    private boolean clearHistory = false;

    /**
     * Defaults to true, which is also the fallback when the layout attribute is absent.
     */
    private boolean checkStatusCode = true;

    /**
     * Optional; notifyListener skips the call while it is null.
     */
    private WebViewListener webViewListener;

    public void setSeachWebView(boolean seachWebView) {
        this.seachWebView = seachWebView;
    }

    public boolean isSeachWebView() {
        return seachWebView;
    }

    public void setClearHistory(boolean clearHistory) {
        this.clearHistory = clearHistory;
    }

    public void setCheckStatusCode(boolean checkStatusCode) {
        this.checkStatusCode = checkStatusCode;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public void setInterceptUrlPanier(boolean interceptUrlPanier) {
        this.interceptUrlPanier = interceptUrlPanier;
    }

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so attributes are read and the view initialised in
     * one place.
     */
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;

        // récupération des parametres custom
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.CustomWebView);

        interceptUrlPanier = a.getBoolean(R.styleable.CustomWebView_interceptUrlPanier, false);
        checkStatusCode = a.getBoolean(R.styleable.CustomWebView_checkStatusCode, true);

        // The layout editor preview skips initialisation, which needs the user agent, the cookie
        // manager and the shared status-code service.
        if (!isInEditMode())
            initWebView();

    }

    private void initWebView() {

        getSettings().setUserAgentString(Utils.get3suissesUserAgent());
        // Wide viewport with overview mode lays pages out at their full width and then zooms out
        // to fit the screen.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The getInstance call creates the cookie manager first; accepting file-scheme cookies is
        // a static, process-wide setting.
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        setWebViewClient(new WebViewClient3S());
        // The default chrome client is set so that JavaScript dialogs and progress are handled by
        // the platform.
        setWebChromeClient(new WebChromeClient());

        // add Listener status code webservices
        CheckStatusCodeService.getInstance().setListener(this);
    }

    // test if protocol is http or https
    private boolean isProtocolHttp(String url) {
        URL base;
        try {
            boolean isValidUrl = true;
            base = new URL(url);
            switch (base.getProtocol()) {
                case "http":
                case "https":
                    break;
                default:
                    isValidUrl = false;
            }
            return isValidUrl;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Chargement de l'URL indiquée dans la webview.
     *
     * @param url l'URL de la page à charger.
     */
    @Override
    public void loadUrl(String url) {

        // url must be non-null, because the PDF check dereferences it.
        Log.d(TAG, String.format("loadUrl(%s)", url));

        // When offline, the current load is stopped and the network listener is alerted, but the
        // method carries on, so the PDF check and super.loadUrl still run.
        if (!isConnected()) {
            // stop loader
            stopLoading();
            NetworkManager.getInstance().notifyNetworkListener();
        }

        // test if end of URL is PDF file
        if (url.endsWith(".pdf")) {
            // Only URLs ending exactly in .pdf match, so .PDF or a query after the extension does
            // not. They are handed to an external viewer through ACTION_VIEW and never loaded
            // here; with no handler, only a log entry is written.
            stopLoading();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Impossible d'ouvrir l'url en dehors de l'application " + url, e);
            }
            return;
        }

        super.loadUrl(url);
    }

    /**
     * Non-static inner client, so its callbacks can read this view's flags and call its
     * stopLoading, reload and loadUrl.
     */
    private class WebViewClient3S extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // A contains match, so a URL that includes the cart URL plus query parameters is also
            // intercepted; this load is stopped, reload is called and the listener is left to
            // react.
            if (interceptUrlPanier && (url.contains(Bouquet.getInstance().getUrlPanier()))) {

                // notifiy listener
                notifyListener();

                // stop actual loader
                stopLoading();

                reload();

            } else {
                // The default handling runs only for pages that were not intercepted.
                super.onPageStarted(view, url, favicon);
            }
        }

        /**
         * Notification de fin de chargement de la page.
         *
         * @param view la web view
         * @param url l'url en cours de chargement
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {

            Log.d(TAG, "onPageFinished view.getId() = " + view.getId() + " url = " + url);

            // test si doit clear l'historique
            if (clearHistory) {
                // Clearing after the page finishes makes the just-loaded page the root of the back
                // stack; resetting the flag limits this to one load.
                view.clearHistory();
                clearHistory = false;
            }

            // refresh nbr produit if url is
            if (url.equals(Bouquet.getInstance().getUrlPanier())
                    || url.contains(Bouquet.getInstance().getUrlBaseNavigation())
                    || url.contains(Bouquet.getInstance().getUrlBaseSelfCareComplet())) {
                // The cart URL must match exactly, while the navigation and self-care base URLs
                // only need to appear inside the URL; any of the three triggers a cart count
                // refresh.
                PanierService.getInstance().update();
            }

            // test si webview de recherche
            if (seachWebView && url.contains("searchTerms=")) {
                // no product
                if (view.getTitle().contains("Aucun produit sur 3Suisses")) {
                    // Posted to the main looper so it runs after this callback returns. It stops
                    // loading, clears history and backs out of the activity, so getContext() must
                    // be an Activity or the cast fails.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // stop webview
                            stopLoading();
                            clearHistory();
                            // back
                            ((Activity) getContext()).onBackPressed();
                            // show error
                            AppErrorManager.getInstance().catchError(AppErrorManager.ErrorType.NO_RESULT);
                        }
                    });
                } else {
                    // show WebView
                    setVisibility(View.VISIBLE);
                }
            } else if (seachWebView) {
                // a link result (LINK suggestion, deep link url) has no searchTerms: show it too
                setVisibility(View.VISIBLE);
            }
            // Dismissed after every finished page whatever the branch; dissmis does nothing when
            // no dialog is held.
            ProgressDialog3S.getInstance().dissmis();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.d(TAG, "webview errorCode = " + errorCode + " failingUrl = " + failingUrl + " description = " + description);

            // stop loader
            loadUrl("about:blank");
            // The about:blank load above goes through the overridden loadUrl and replaces the
            // failed page; the dialog is then dismissed.
            ProgressDialog3S.getInstance().dissmis();

            // test la connectivité
            if (!isConnected()) {
                // Offline failures raise the network alert, while failures with a connection raise
                // the LOADING_PAGE error.
                NetworkManager.getInstance().notifyNetworkListener();
            } else {
                AppErrorManager.getInstance().catchError(AppErrorManager.ErrorType.LOADING_PAGE);
            }
            // laisse le comportement par défaut
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
            // Outside production the certificate error is ignored and loading continues. In
            // production the dialog is dismissed and the default handling cancels the load.
            Log.d(TAG, "webview sslError ");
            // si non production
            if (!WebService3S.getInstance().isProduction()) {
                Log.d(TAG, "ignore sslError");
                handler.proceed();
            } else {
                ProgressDialog3S.getInstance().dissmis();
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                // The mailto address is parsed into a plain-text send intent with recipient,
                // subject, cc and body; the page is reloaded afterwards.
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(Intent.EXTRA_CC, mt.getCc());
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                mContext.startActivity(i);
                view.reload();
            } else if (url.startsWith("market:")) {
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Impossible d'ouvrir l'url en dehors de l'application " + url, e);
                }
                view.reload();
            } else if (url.contains("maps.google")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            } else if (WebViewRedirect.getInstance().isUrlToRedirect(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            // Called for every resource of the page, so the connectivity check runs many times per
            // load.
            Log.d(TAG, String.format("onLoadResource(%s)", url));

            // if network is not connected
            if (!isConnected()) {
                // stop loader
                stopLoading();
                // display network alert
                NetworkManager.getInstance().notifyNetworkListener();
            }

            // refresh nbr panier if url is ajax get mini panier
            if (url.contains("ajax/getMiniPanier")) {
                // Mini-cart AJAX requests also refresh the cart count, since they do not change
                // the page URL.
                PanierService.getInstance().update();
            }

            super.onLoadResource(view, url);
        }

    }

    /**
     * Called by the shared status-code service and posted to the main looper, so the view and
     * activity are touched on the UI thread whatever thread calls it.
     */
    @Override
    public void onStatusCodeError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // stop loader page
                stopLoading();
                // on load error
                ((Activity) getContext()).onBackPressed();
                // show error
                AppErrorManager.getInstance().catchError(AppErrorManager.ErrorType.LOADING_PAGE);

            }
        });
    }

    @Override
    public void onStatusCodeSuccess() {

    }

    /**
     * True only when a URL has been loaded and it contains the order-funnel cart path.
     */
    public boolean isOnPagePanier() {
        return (!TextUtils.isEmpty(getUrl()) && getUrl().contains("/TunnelCommande/panier"));
    }

    /**
     * False when there is no active network or the active one is not yet connected.
     */
    private boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Implemented by the host to react when navigation to the cart URL is intercepted.
     */
    public interface WebViewListener {
        void loadUrlPanier();
    }

    private void notifyListener() {
        // notify listener
        if (webViewListener != null) {
            webViewListener.loadUrlPanier();
        }
    }
}
