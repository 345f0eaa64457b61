/*
 * Sends two multipart image-search POSTs and maps the JSON reply onto MagScan or StreetScan with
 * Gson. Every part is a text field except the JPEG image part, and the street request adds a
 * category field. Each result, even null, is handed to WebService3S, whose setters clear the other
 * kind of scan, so that holder only ever keeps the latest scan of either kind. Neither method
 * throws: failures are logged and give null, and null is then also stored.
 */
package com.galrelix.librairie.les3suisses.webservices;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.scan.MagScan;
import com.galrelix.librairie.les3suisses.model.scan.StreetScan;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.GsonBuilder;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Singleton that sends multipart scan requests, one for a magazine scan, one for a street scan, to
 * the URLs url.json gives, and keeps the parsed answer in WebService3S.
 */
public class PicalikeService extends AbstractWebService {
    public static final String TAG = PicalikeService.class.getSimpleName();

    /**
     * Sent as the key field in both requests.
     */
    public static final String PIKALIKE_API_KEY = "YOUR_PICALIKE_API_KEY";
    /**
     * The result limits are sent as text fields: 5 for a magazine scan and 10 for a street scan.
     */
    public static final String LIMIT_MAG_SCAN = "5";
    public static final String LIMIT_STREET_SCAN = "10";

    public static final String PARAM_KEY = "key";
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_IMAGE = "image";
    public static final String PARAM_CAT = "cat";
    /**
     * Content type of the image part. The file itself is sent as is, with no check that it really
     * is JPEG.
     */
    public static final ContentType CONTENT_TYPE_IMAGE_JPEG = ContentType.create("image/jpeg");

    /**
     * Sends the magazine request with the key, limit 5 and the JPEG image under its own file
     * name. Any exception is logged and gives null.
     */
    public MagScan getMagScan(File imageFile) {
        MagScan magScan = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.create();
            // creation de l'entity http
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Browser-compatible mode writes only the Content-Disposition and Content-Type headers
            // for each part, as browsers do.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody(PARAM_KEY, PIKALIKE_API_KEY);
            builder.addTextBody(PARAM_LIMIT, LIMIT_MAG_SCAN);
            builder.addBinaryBody(PARAM_IMAGE, imageFile, CONTENT_TYPE_IMAGE_JPEG, imageFile.getName());

            // The reply stream from the POST is turned into text and then parsed. An empty body
            // makes Gson return null.
            String json = Utils.convertToString(httpPost(Bouquet.getInstance().getUrlWsPicalikeMagScan(), builder.build()));
            magScan = gsonBuilder.create().fromJson(json, MagScan.class);
            // Storing a magazine scan clears any street scan held in WebService3S.
            WebService3S.getInstance().setMagScan(magScan);
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux web json", e);
        }
        return magScan;
    }


    /**
     * Built like getMagScan, but the limit is 10 and the category string goes in the cat field.
     * Any exception is logged and gives null.
     */
    public StreetScan getStreetScan(File imageFile, String categorie) {
        StreetScan streetScan = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.create();
            // creation de l'entity http
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody(PARAM_KEY, PIKALIKE_API_KEY);
            builder.addTextBody(PARAM_LIMIT, LIMIT_STREET_SCAN);
            builder.addTextBody(PARAM_CAT, categorie);
            builder.addBinaryBody(PARAM_IMAGE, imageFile, CONTENT_TYPE_IMAGE_JPEG, imageFile.getName());

            String json = Utils.convertToString(httpPost(Bouquet.getInstance().getUrlWsPicalikeStreetScan(), builder.build()));
            streetScan = gsonBuilder.create().fromJson(json, StreetScan.class);
            // Storing a street scan clears any magazine scan held in WebService3S.
            WebService3S.getInstance().setStreetScan(streetScan);
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux web json", e);
        }
        return streetScan;
    }


    private static class Holder {
        private static final PicalikeService instance = new PicalikeService();
    }


    public static PicalikeService getInstance() {
        return Holder.instance;
    }


    private PicalikeService() {
    }
}
