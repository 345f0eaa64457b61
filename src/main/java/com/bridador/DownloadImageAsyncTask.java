/*
 * Loads a bitmap into an ImageView, caching it as a file named fileName under the app's files
 * directory in "img/". The constructor sets a loader on the view right away. doInBackground then
 * tries the cached file, and on a miss downloads urls[0], decodes it and writes it to the cache.
 * onPostExecute clears the view's animation and shows the bitmap.
 */
package com.bridador;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;
    String fileName;
    String imageDirectory;

    public DownloadImageAsyncTask(Context context, ImageView bmImage, String _fileName) {
        this.imageView = bmImage;
        this.fileName = _fileName;
        this.imageDirectory = context.getFilesDir() + "/img/";

        // This runs on the thread that builds the task, before execute.
        ViewHelper.setLoader(context, bmImage);
    }

    protected Bitmap doInBackground(String... urls) {
        // decodeFile returns null for a missing or undecodable file, which leads to the download
        // below.
        Bitmap imageBitmap = loadCachedBitmap();

        if (imageBitmap == null) {
            String urldisplay = urls[0];
            try {
                InputStream in = new URL(urldisplay).openStream();
                // decodeStream returns null for data it cannot decode. saveBitmap then writes
                // nothing and null is returned.
                imageBitmap = BitmapFactory.decodeStream(in);
                saveBitmap(imageBitmap);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        }

        return imageBitmap;
    }

    private Bitmap loadCachedBitmap() {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imageDirectory + fileName, bmOptions);
    }

    private void saveBitmap(Bitmap _bitmap) {
        if (_bitmap != null) {
            FileOutputStream out = null;
            try {
                new File(imageDirectory).mkdirs();

                File file = new File(imageDirectory + fileName);
                file.createNewFile();
                out = new FileOutputStream(file);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // PNG is lossless, so the quality argument of 100 has no effect.
            _bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    protected void onPostExecute(Bitmap result) {
        // A null result leaves the view as the constructor left it.
        if (result != null) {
            imageView.clearAnimation();
            imageView.setImageBitmap(result);
        }
    }
}
