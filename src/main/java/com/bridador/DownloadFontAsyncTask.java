/*
 * Fetches a typeface for one view off the UI thread and applies it on the UI thread.
 * doInBackground first loads a font file cached under the app's files directory in "fonts/". Only
 * when that fails does it download urls[0] plus ".ttf" into that same file and load it again.
 * onPostExecute then sets the result on the view. The constructor and the download both append
 * ".ttf", so callers pass the name and the URL without the extension.
 */
package com.bridador;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadFontAsyncTask extends AsyncTask<String, Void, Typeface> {
    private String fileName;
    private View view;
    private String fontDirectory;

    public DownloadFontAsyncTask(Context context, View tv, String _fileName) {
        this.view = tv;
        // The cache path is fontDirectory plus this name, so the same name always hits the same
        // file.
        this.fileName = _fileName + ".ttf";
        fontDirectory = context.getFilesDir() + "/fonts/";
    }

    protected Typeface doInBackground(String... urls) {
        // A cached file skips the network entirely.
        Typeface font = loadTypeface();
        if (font == null) {
            // Only the first URL is read; any others are ignored.
            String urldisplay = urls[0] + ".ttf";

            InputStream in = null;
            OutputStream output = null;
            try {
                // The directory must exist before FileOutputStream can create the file inside it.
                createFontDirectory();
                in = new URL(urldisplay).openStream();
                output = new FileOutputStream(fontDirectory + fileName);
                byte[] buffer = new byte[4096];
                int bytesRead = 0;
                // read returns -1 at end of stream. Each chunk of up to 4096 bytes is written with
                // its real length.
                while ((bytesRead = in.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                in.close();
                output.close();
            } catch (Exception e) {
                // On failure the load below still runs. A null result leaves the view's typeface
                // unchanged. A partly written file is removed, or later runs would take it for
                // the font and skip the download.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                try {
                    if (in != null) in.close();
                    if (output != null) output.close();
                } catch (Exception closeError) {/**/}
                new File(fontDirectory + fileName).delete();
            }
            // This yields null if the file is still missing or cannot be parsed as a font.
            font = loadTypeface();
        }

        return font;
    }

    private void createFontDirectory() {
        try {
            new File(this.fontDirectory).mkdirs();
        } catch (Exception e) {
            /**/
        }
    }

    private Typeface loadTypeface() {
        Typeface font = null;
        try {
            // createFromFile throws on a missing or invalid file. Catching it turns a cache miss
            // into null.
            font = Typeface.createFromFile(fontDirectory +  this.fileName);
        }  catch (Exception e) {/**/}
        return font;
    }

    protected void onPostExecute(Typeface result) {
        if (result != null && this.view instanceof TextView) {
            ((TextView) this.view).setTypeface(result);
        } else if (result != null && this.view instanceof EditText) {
            ((TextView) this.view).setTypeface(result);
        }
    }
}
