package com.bridador;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class BridaDorInflater {

    private Context context;
    private BridaDorResources resources;

    protected BridaDorInflater(Context context) {
        this.context = context;
    }

    public static BridaDorInflater from(Context context) {
        // A null context is rejected here rather than at the first inflate.
        if (context == null) {
            throw new NullPointerException();
        }

        return new BridaDorInflater(context);
    }

    /**
     * Return the context used by this inflater.
     *
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Return a BridaDorResources reference to the resources of the Context object used by this inflater
     *
     * @return the resources
     */
    public BridaDorResources getResources() {
        return getResources(null);
    }

    /**
     * Return a BridaDorResources reference to the specified resources
     *
     * @param resources the resources to wrap, or null for the context's resources
     * @return the resources
     */
    public BridaDorResources getResources(Resources resources) {
        // The first wrapper created is cached, so later arguments are ignored. An argument that is
        // already an BridaDorResources is returned as is, without caching.
        if (this.resources != null) {
            return this.resources;
        }

        if (resources == null) {
            resources = context.getResources();
        }

        if (resources instanceof BridaDorResources) {
            return (BridaDorResources) resources;
        }

        this.resources = new BridaDorResources(resources);
        return this.resources;
    }

    /**
     * Inflate a new view hierarchy from the specified xml resource
     *
     * @param layoutResID
     * @return the inflated view
     */
    public View inflate(int layoutResID) {
        return this.inflate(layoutResID, null, false);
    }

    /**
     * Inflate a new view hierarchy from the specified xml resource
     *
     * @param layoutResID
     * @param viewGroup
     * @return the inflated view
     */
    public View inflate(int layoutResID, ViewGroup viewGroup) {
        // The layout attaches to the parent only when one is given.
        return inflate(layoutResID, viewGroup, viewGroup != null);
    }

    /**
     * Inflate a new view hierarchy from the specified xml resource
     *
     * @param layoutResID
     * @param root
     * @param attachToRoot
     * @return the inflated view
     */
    public View inflate(int layoutResID, ViewGroup root, boolean attachToRoot) {
        try {
            String layoutToInflate = getLayoutName(layoutResID);

            //Can inflate a file
            if (ResourceLayer.isOverride(layoutToInflate) && FileManager.exists(ResourceLayer.getOverrideName(layoutToInflate))) {
                InputStream overidenLayout = FileManager.stream(ResourceLayer.getOverrideName(layoutToInflate), false, true, false);

                if (overidenLayout == null) {
                    overidenLayout = openRemoteStream(ResourceLayer.getOverrideName(layoutToInflate));
                }

                if (overidenLayout != null) {
                    ByteArrayOutputStream layoutBytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[256];
                    // The whole stream is buffered in 256-byte reads, because XmlBlock takes a
                    // complete byte array. read returns -1 at end of stream.
                    try {
                        while (true) {
                            int len = overidenLayout.read(buffer);
                            if (len < 0) {
                                break;
                            }
                            layoutBytes.write(buffer, 0, len);
                        }
                    } finally {
                        overidenLayout.close();
                    }

                    //Build an XmlBlock reflectively from the compiled layout bytes
                    XmlResourceParser blockParser = null;
                    Class<?> xmlBlockClass = Class.forName("android.content.res.XmlBlock");
                    Class[] parType = new Class[1];
                    parType[0] = byte[].class;
                    Constructor constructor = xmlBlockClass.getConstructor(parType);
                    Object xmlBlock = constructor.newInstance(layoutBytes.toByteArray());

                    try {
                        Method methodBlock = xmlBlock.getClass().getMethod("newParser",
                                new Class[0]);
                        blockParser = (XmlResourceParser) methodBlock.invoke(xmlBlock);
                        return LayoutInflater.from(context).inflate(blockParser, root, attachToRoot);
                    } catch (Exception e) {
                        // This is wrapped so the outer catch logs it and falls through to the
                        // packaged layout. The parser is closed after inflation either way.
                        throw new RuntimeException(e);
                    } finally {
                        if (blockParser != null) {
                            blockParser.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Could not inflate resource " + layoutResID + ": " + e.getCause() + ": " + e.getMessage());
        }

        // Also reached when there is no override or both streams are null.
        return LayoutInflater.from(context).inflate(layoutResID, root, attachToRoot);
    }

    private String getLayoutName(int layoutResID) {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(layoutResID, typedValue, true);

        // For a layout, the resolved value is normally its file path. When that is empty, the
        // entry name is used instead.
        if (typedValue.coerceToString() == null || typedValue.coerceToString().equals("")) {
            return getResources().getResourceEntryName(layoutResID);
        }

        return typedValue.coerceToString().toString();
    }

    /**
     * Used to download a possible override in the server.
     *
     * @param path the resource path
     * @return The inputStream coming from the previous path if exist
     */
    private InputStream openRemoteStream(String path) {
        InputStream input = null;
        URL url;
        try {
            // Slashes become dashes, so "res/layout/main.xml" is fetched as resources URL +
            // "res-layout-main.xml".
            url = new URL(Settings.getResourcesUrl() + path.replace("/", "-"));
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The connect timeout is 1000 ms and no read timeout is set. An unknown length (-1) or
            // any IOException returns null.
            connection.setConnectTimeout(1000);
            connection.setUseCaches(true);

            if (connection.getContentLength() >= 0) {
                input = connection.getInputStream();
            }
        } catch (IOException e) { // No remote override available
        }

        return input;
    }
}
