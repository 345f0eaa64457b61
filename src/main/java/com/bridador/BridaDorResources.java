package com.bridador;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BridaDorResources extends Resources {

    public BridaDorResources(Resources resources) {
        // Shares the assets, display metrics and configuration of the wrapped resources.
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    /**
     * Return a drawable object associated with a particular resource ID
     *
     * @param id Number of the resource
     * @return drawable
     * @throws NotFoundException
     */
    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        String fileName = getValueName(id);

        // Uses the same lookup as BridaDorInflater: the local override file first, then a download,
        // then the packaged drawable.
        if (ResourceLayer.isOverride(fileName) && FileManager.exists(ResourceLayer.getOverrideName(fileName))) {
            InputStream overidenImage = FileManager.stream(ResourceLayer.getOverrideName(fileName), false, true, false);

            if (overidenImage == null) {
                overidenImage = openRemoteStream(ResourceLayer.getOverrideName(fileName));
            }
            if (overidenImage != null) {
                // The resource name is given as the drawable's source name. The stream is closed
                // once decoded.
                try {
                    return Drawable.createFromStream(overidenImage, getResourceName(id));
                } finally {
                    try {
                        overidenImage.close();
                    } catch (IOException e) { /**/ }
                }
            }
        }
        return super.getDrawable(id);
    }

    private String getValueName(int resournceNumber) {
        TypedValue typedValue = new TypedValue();
        getValue(resournceNumber, typedValue, true);

        if (typedValue.coerceToString() == null || typedValue.coerceToString().equals("")) {
            return getResourceEntryName(resournceNumber);
        }

        return typedValue.coerceToString().toString();
    }

    /**
     * Used to download a possible override in the server.
     *
     * @param path the image path
     * @return The inputStream coming from the previous path if exist
     */
    private InputStream openRemoteStream(final String path) {
        InputStream input = null;
        URL url;
        try {
            // Slashes become dashes, so "res/drawable/logo.png" is fetched as resources URL +
            // "res-drawable-logo.png". Failures return null.
            url = new URL(Settings.getResourcesUrl() + path.replace("/", "-"));
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(1000);
            connection.setUseCaches(true);

            if (connection.getContentLength() >= 0) {
                input = connection.getInputStream();
            }
        } catch (final IOException e) { // No remote override available
        }

        return input;
    }

}
