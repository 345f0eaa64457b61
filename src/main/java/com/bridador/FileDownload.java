/*
 * Fetches the text at a URL on a background AsyncTask thread and reports the result to an optional
 * callback on the main thread. doInBackground returns the body or null. onPostExecute then calls
 * onSucceed for a non-null result and onFailed for null. Tasks can only be started through the
 * static file methods, because the constructor is private.
 */
package com.bridador;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The <code>FileDownload</code> allows to download files from a specified URL.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class FileDownload extends AsyncTask<String, Void, StringBuilder> {

    private Callback callback;

    public interface Callback {
        void onSucceed(StringBuilder content);
        void onFailed();
    }

    private FileDownload(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected StringBuilder doInBackground(String[] params) {
        StringBuilder builder = null;

        // Only the first argument passed to execute is read; with no argument, null is returned
        // and the callback gets onFailed.
        if (params.length > 0) {
            try {
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();

                conn.setConnectTimeout(1000);
                conn.setUseCaches(true);

                int contentLength = conn.getContentLength();
                // When the server reports no content length (-1), the body is not read and the
                // result is null. Otherwise the lines are joined without their line breaks.
                if (contentLength != -1) {
                    StringBuilder content = new StringBuilder();
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String inputLine;

                    while((inputLine = in.readLine()) != null){
                        content.append(inputLine);
                    }

                    in.close();
                    builder = content;
                }
            } catch (MalformedURLException e) {
                // Errors are logged and leave builder null, which onPostExecute turns into
                // onFailed.
                Logger.e(e.getCause() + ": " + e.getMessage());
            } catch (IOException e) {
                Logger.e(e.getCause() + ": " + e.getMessage());
            }
        }

        return builder;
    }

    @Override
    protected void onPostExecute(StringBuilder output) {
        if( null != callback ){
            if (null != output) {
                callback.onSucceed(output);
            } else {
                callback.onFailed();
            }
        }
    }

    public static void file(String url) {
        if( null != url && !url.equals("") )
            new FileDownload(null).execute(url);
    }

    /**
     * A null or empty URL starts no task, so the callback is never called.
     */
    public static void file(String url, Callback callback) {
        if( null != url && !url.equals("") )
            new FileDownload(callback).execute(url);
    }
}
