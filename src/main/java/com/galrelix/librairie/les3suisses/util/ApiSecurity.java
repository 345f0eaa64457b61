package com.galrelix.librairie.les3suisses.util;

import android.util.Base64;

import com.galrelix.librairie.les3suisses.webservices.WebService3S;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiSecurity {

    private static final String TAG = ApiSecurity.class.getSimpleName();

    public static final String VERSION_KEY = "2";

    /**
     * Creation de la cle en fonction
     * @return  cle HMAC
     */
    protected static String generateKeyForHmac() {
        String hash = "";
        try {
            //creation de la cle a partir du UA et de la version de cle
            MessageDigest mdEnc = MessageDigest.getInstance("SHA-256");
            byte[] digest = mdEnc.digest((WebService3S.getInstance().getUserAgentAndroid() + VERSION_KEY).getBytes("UTF-8"));
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                s.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            hash = s.toString();

        } catch (Exception ex) {
            android.util.Log.d(TAG, "Error : " + ex.getMessage());
        }
        return hash;
    }

    /**
     * Creation de la signature HMAC sur la chaine jsonData
     * @param jsonData      chaione json du body
     * @return              HmacSHA256 en base64 et depouillé des \n de fin de chaine base64
     */
    public static String encodeHmac(String jsonData) {
        String base64Hash = "";

        try {
            String secretKey = generateKeyForHmac();
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            Log.d(TAG, sha256_HMAC.toString());

            base64Hash = new String(Base64.encode(sha256_HMAC.doFinal(jsonData.getBytes()), Base64.DEFAULT));
            android.util.Log.d(TAG, base64Hash);
            return base64Hash.replaceAll("\n", "");

        } catch (Exception ex) {
            android.util.Log.d(TAG, "Error : " + ex.getMessage());
            base64Hash = "";
        }
        return base64Hash;
    }

}
