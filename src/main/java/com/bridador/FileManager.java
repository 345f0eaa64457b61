package com.bridador;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Manage files in the data directory and resources extracted from the APK.<br/>
 */
public class FileManager {
    private static String dataDir;

    public static void initDataDir(String dataDir) {
        // The path ends in "/", so exists() and stream() append file names without a separator.
        // createFolder("") creates this root folder.
        FileManager.dataDir = dataDir + "/app_BridaDor_Document/";
        createFolder("");
    }

    public static String getDataDir() {
        return dataDir;
    }

    public static void clear() {
        dataDir = null;
    }

    /**
     * Create a folder in the data directory.
     *
     * @param name folder name
     */
    public static void createFolder(String name) {
        // mkdir creates only the last level, so the parent must already exist; its result is
        // ignored.
        File folder = new File(getDataDir() + "/" + name);

        if (!folder.exists())
            folder.mkdir();
    }

    /**
     * Synchronize files from the APK, and send them to the API in development mode.
     *
     * @param apkPath APK file path
     * @param patternAuthorised list of pattern authorised
     * @param patternUnauthorised list of pattern unauthorised
     */
    public static void syncFile(String apkPath, List<String> patternAuthorised, List<String> patternUnauthorised) {
        List<Pattern> listAuthorised = new ArrayList<>();
        List<Pattern> listUnauthorised = new ArrayList<>();

        if (apkPath == null || apkPath.isEmpty()) {
            return;
        }

        if (patternAuthorised != null) {
            for (String pattern : patternAuthorised) {
                listAuthorised.add(Pattern.compile(pattern));
            }
        } else {
            // This default applies only when the list is null. An empty list authorises every
            // path, because isInclude returns true for an empty list.
            listAuthorised.add(Pattern.compile("^(res/(drawable|layout)|assets).*$"));
        }

        if (patternUnauthorised != null) {
            for (String pattern : patternUnauthorised) {
                listUnauthorised.add(Pattern.compile(pattern));
            }
        }

        // This pattern is always added. It matches any path in which neither "res/drawable",
        // "res/layout" nor "assets" begins at any position, so "res/raw/a.mp3" is excluded and
        // "res/drawable/a.png" is not.
        listUnauthorised.add(Pattern.compile("^((?!res/(drawable|layout)|assets).)*$"));

        ZipInputStream in = null;

        try {
            in = new ZipInputStream(new FileInputStream(apkPath));
            ZipEntry entry;

            while ((entry = in.getNextEntry()) != null) {
                // The prefix check requires "assets/" with its slash, while the patterns only test
                // "assets", so both must pass before an entry is read.
                if ((entry.getName().startsWith("res/drawable") || entry.getName().startsWith("res/layout") || entry.getName().startsWith("assets/")) && isInclude(entry.getName(), listAuthorised) && !isExclude(entry.getName(), listUnauthorised)) {
                    // The whole entry is held in memory before it is stored or sent.
                    ByteArrayOutputStream file = extractFile(in, entry);

                    // Assets are not stored as variables; stream() opens them through the
                    // AssetManager instead. Other resources are stored under the "__Android
                    // Resources/" prefix, which stream() looks up.
                    if (!entry.getName().startsWith("assets/")) {
                        ABVar.define(null, "__Android Resources/" + entry.getName(), file.toByteArray(), "file");
                    }

                    // A resource is sent only when both flags are set. NO_WRAP keeps the Base64
                    // text on a single line.
                    if (Settings.isSyncResource() && Settings.isDevelopmentMode()) {
                        API.resources(entry.getName(), Base64.encodeToString(file.toByteArray(), Base64.NO_WRAP), null);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Logger.e(e.getCause() + ": " + e.getMessage());
        } catch (IOException e) {
            Logger.e(e.getCause() + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.printStacktrace(e);
                }
            }
        }
    }

    /**
     * Check if a file is pass the patternAuthorised.
     *
     * @param filePath file path
     * @param patternAuthorised authorized pattern
     * @return is authorized pattern
     */
    public static boolean isInclude(String filePath, List<Pattern> patternAuthorised) {
        // A null path is never included. An empty list includes every path, and find() matches
        // anywhere in the path unless the pattern is anchored.
        if (filePath != null) {
            if (patternAuthorised.isEmpty()) {
                return true;
            }

            for (Pattern pattern : patternAuthorised) {
                Matcher m = pattern.matcher(filePath);

                if (m.find()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check if a file is pass the patternUnauthorised.
     *
     * @param filePath file path
     * @param patternUnauthorised not authorized pattern
     * @return is not authorized pattern
     */
    public static boolean isExclude(String filePath, List<Pattern> patternUnauthorised) {
        // An empty list or a null path excludes nothing.
        if (filePath != null) {
            for (Pattern pattern : patternUnauthorised) {
                Matcher m = pattern.matcher(filePath);

                if (m.find()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Extract a {@link ZipInputStream} to {@link ByteArrayOutputStream}.
     *
     * @param in {@link ZipInputStream}
     * @param entry {@link ZipEntry}
     * @return {@link ByteArrayOutputStream}
     * @throws IOException
     */
    public static ByteArrayOutputStream extractFile(ZipInputStream in, ZipEntry entry) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buffer = new byte[512];

        int read;
        // read returns -1 at the end of the current entry, so only this entry is copied, 512 bytes
        // at a time.
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
        }

        return out;
    }

    /**
     * Check if the file exist.
     *
     * @param fileName file name
     * @return file exist
     */
    public static boolean exists(String fileName) {
        return new File(getDataDir() + fileName).exists();
    }

    /**
     * Return {@link InputStream} for a filename, looked up in the data directory,
     * then in the assets, then in the stored resources.<br/>
     *
     * @param filename file name
     * @return {@link InputStream}
     */
    public static InputStream stream(String filename, boolean defaultFile, boolean resourceFile, boolean assetFile) {
        if (filename == null || filename.equals("")) {
            return null;
        }

        InputStream is = null;

        try {
            // If opening the data-directory file throws, the asset and resource lookups are
            // skipped and null is returned. Setting defaultFile skips the data directory entirely.
            if (!defaultFile && FileManager.exists(filename)) {
                is = new FileInputStream(new File(FileManager.getDataDir() + filename));
            }

            if (is == null) {
                try {
                    if (assetFile) {
                        is = BridaDor.context.getAssets().open(filename);
                    }
                } catch (IOException ex) {
                    // Not in asset folder.
                }

                if (is == null && resourceFile && VarLayer.contain("__Android Resources/" + filename)) {
                    is = new ByteArrayInputStream((byte[]) VarLayer.getVariable("__Android Resources/" + filename).value());
                }
            }
        } catch (IOException e) {
            // File in the data directory could not be opened.
        }

        return is;
    }
}
