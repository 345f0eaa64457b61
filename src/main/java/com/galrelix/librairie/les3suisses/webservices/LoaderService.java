/*
 * Keeps the loading-screen animation current. download runs on a thread-pool task: it fetches and
 * parses the loader XML and caches the result as loader.json. When the new version differs from
 * the one WebService3S holds, it clears the old loader images from Picasso and prefetches the new
 * ones. read returns the cached copy with no fallback to a bundled file, and download reports
 * nothing back to its caller.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.content.Context;
import android.os.AsyncTask;

import com.galrelix.librairie.les3suisses.model.AnimationItem;
import com.galrelix.librairie.les3suisses.model.AnimationLoader;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.xml.reader.SAXXMLParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.util.List;

public class LoaderService extends AbstractWebService {
    public final static String TAG = LoaderService.class.getSimpleName();

    public final static String LOADER       = "loader.xml";
    public final static String LOADER_JSON  = "loader.json";

    public static LoaderService getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static LoaderService instance = new LoaderService();
    }

    public void download(final Context context) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AnimationLoader animationLoader;

                try {
                    animationLoader = SAXXMLParser.parseLoader(httpGet(Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getLoaderFileName()), context);
                    WebService3S.LOADER_FROM_WEB = true;
                } catch (Exception e) {
                    Log.e(TAG, "erreur de lecture du flux web " + Bouquet.getInstance().getLoaderFileName(), e);
                    // Leaves the existing loader.json in place when the web copy cannot be read.
                    return null;
                }

                write(context, animationLoader, LoaderService.LOADER_JSON);

                if (animationLoader != null && WebService3S.getInstance().getAnimationLoader() != null && WebService3S.getInstance().getAnimationLoader().getVersion() != animationLoader.getVersion()) {
                    // The cache is cleared before prefetching so that the clearing does not remove
                    // the images fetched below.
                    PicassoTools.clearCacheFromLoader(Picasso.with(context));
                    for (AnimationItem animationItem : animationLoader.getAnimationItems()) {
                        // fetch downloads each image into Picasso's cache without displaying it,
                        // so the next loader can show without waiting.
                        Picasso.with(context)
                                .load(animationItem.getImage())
                                .fetch();
                    }
                }
                return null;
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public AnimationLoader read(final Context context) {
        return read(context, AnimationLoader.class, LOADER_JSON);
    }

    private LoaderService() {
        super();
    }

    public interface ILoaderCallback {
        public void onLoaderServiceFinish(List<AnimationItem> animationItems);
    }
}
