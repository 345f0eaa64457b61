/*
 * Probes a URL's HTTP status and reports a pass or fail verdict to one registered listener.
 * Callers set the listener, then call checkStatusCode or checkStatusCodeIgnoreNotFound. Both first
 * test the URL against a fixed ignore list; on a match they report success at once, on the
 * caller's thread, with no network call. Otherwise a thread-pool task fetches the status, sending
 * the cookies stored for the URL's host, and passes it to one of two classifiers that differ only
 * in how they treat 404. The single instance and its listener are shared by all callers, so a
 * later setListener also receives results still pending.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.util.Log;

import java.net.URL;
import java.util.ArrayList;

public class CheckStatusCodeService extends AbstractWebService {
    public final static String TAG = CheckStatusCodeService.class.getSimpleName();

    /**
     * Filled once in the constructor and matched by substring in isUrlToIgnore.
     */
    private ArrayList<String> urlToIgnore = new ArrayList<String>();

    /**
     * May be null, in which case results are dropped without any callback.
     */
    private CheckStatusCodeServiceListener listener;

    public void setListener(CheckStatusCodeServiceListener listener) {
        this.listener = listener;
    }

    public static CheckStatusCodeService getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static CheckStatusCodeService instance = new CheckStatusCodeService();
    }

    /**
     * Reads Bouquet's self-care base URL when getInstance is first called, so that base must be
     * set by then; later changes to it are not picked up.
     */
    private CheckStatusCodeService() {
        urlToIgnore.add(Bouquet.getInstance().getUrlBaseSelfCare() + "/creation/j_spring_cas_security_check?ticket");
        urlToIgnore.add(Bouquet.getInstance().getUrlBaseSelfCare() + "/sso/login");
    }

    public void checkStatusCode(final String url) {
        if (isUrlToIgnore(url)) {
            notifyListener(200);
        } else {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Stays 0 when URL parsing or the request throws, and 0 is classified as an
                    // error.
                    int statusCode = 0;
                    try {
                        URL _url = new URL(url);
                        statusCode = getStatusCode(url, CookieManager.getInstance().getCookie(_url.getHost()));
                    } catch (Exception e) {
                    }
                    // Runs on the worker thread, so listener callbacks from here do not arrive on
                    // the main thread.
                    notifyListener(statusCode);
                    return null;
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * True when any ignored entry occurs anywhere inside url, not only at its start.
     */
    public boolean isUrlToIgnore(String url) {
        for (String _url : urlToIgnore) {
            if (url.contains(_url)) {
                return true;
            }
        }
        return false;
    }

    public void checkStatusCodeIgnoreNotFound(final String url) {
        Log.d(TAG, "checkStatusCodeIgnoreNotFound(" + url + ")");

        if (isUrlToIgnore(url)) {
            notifyListener(200);
        } else {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    int statusCode = 0;
                    try {
                        URL _url = new URL(url);
                        statusCode = getStatusCode(url, CookieManager.getInstance().getCookie(_url.getHost()));
                    } catch (Exception e) {
                    }
                    Log.d(TAG, "statusCode=" + statusCode);
                    notifyListenerIgnoreNotFound(statusCode);
                    return null;
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    private void notifyListener(int statusCode) {
        if (listener != null) {
            // Only 0 and 400 to 506 count as errors: 302 and 507 succeed, while 404 and 500 fail.
            if (statusCode != 0 && (statusCode < 400 || statusCode >= 507)) {
                listener.onStatusCodeSuccess();
            } else {
                listener.onStatusCodeError();
            }
        }
    }

    private void notifyListenerIgnoreNotFound(int statusCode) {
        if (listener != null) {
            // Same ranges as notifyListener except that 404 also succeeds; 403 and 500 still fail.
            if (statusCode != 0 && (statusCode < 400 || statusCode >= 507  || statusCode == 404)) {
                listener.onStatusCodeSuccess();
            } else {
                listener.onStatusCodeError();
            }
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onStatusCodeError();
        }
    }

    public interface CheckStatusCodeServiceListener {
        public void onStatusCodeSuccess();

        public void onStatusCodeError();
    }
}
