/*
 * Downloads one file from the CDN into the app's data directory on whatever thread runs it. run
 * checks that the path stays inside the data directory, creates its parent folders, then streams
 * the remote file to the same relative local path. Failures are logged together with the
 * identifier and are not rethrown, and a null path or one outside the directory is skipped without
 * a log.
 */
package com.bridador.runnable;

import com.bridador.FileManager;
import com.bridador.Logger;
import com.bridador.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 *
 * Download File Runnable
 *
 */
public class DownloadFileRunnable implements Runnable{

    private String filePath;
    private String identifier;

    /**
     * Constructor
     * @param file
     */
    public DownloadFileRunnable(String file, String identifier) {
        this.filePath   = file;
        this.identifier = identifier;
    }

    /**
     *
     * On run
     *
     */
    public void run() {
        if(filePath != null && isInsideDataDir(filePath)) {

            createParentFolders(filePath);

            try {
                // For path img/a.png the URL is the CDN base followed by img-a.png, while the
                // local file stays at img/a.png.
                URL url = new URL(Settings.getCDNUrl() + filePath.replace("/", "-"));
                URLConnection connection = url.openConnection();
                // Both timeouts are one second, given in milliseconds.
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                connection.setUseCaches(true);

                InputStream input = connection.getInputStream();

                OutputStream output = new FileOutputStream(new File(FileManager.getDataDir() + "/" + filePath));

                byte data[] = new byte[1024];
                int count;
                // read returns -1 at end of stream; a zero count just writes nothing and loops
                // again.
                while ((count = input.read(data)) >= 0) {
                    output.write(data, 0, count);
                }
                output.close();
                input.close();
            }
            catch(IOException e) {
                Logger.e(e.getCause() + ": " + e.getMessage());
                Logger.d("An error was occurred while retrieving file named: "+this.identifier);
            }
        }
    }

    private static boolean isInsideDataDir(String path) {
        try {
            // Canonical paths resolve dot-dot segments and symbolic links, so a path like ../x
            // resolves outside base and fails the prefix test.
            String base = new File(FileManager.getDataDir() + "/").getCanonicalPath();
            String target = new File(FileManager.getDataDir() + "/" + path).getCanonicalPath();
            // The trailing separator stops a sibling such as dataX from matching a base named
            // data.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void createParentFolders(String filePath) {
        // For a/b/c.png this creates a and then a/b; the last segment is the file itself and is
        // skipped.
        String[] folders = filePath.split("/");
        String parent = "";

        for(int i=0; i<folders.length-1;i++) {
            String tmpPath = parent + folders[i];
            FileManager.createFolder(tmpPath);
            parent = tmpPath + "/";
        }
    }
}
