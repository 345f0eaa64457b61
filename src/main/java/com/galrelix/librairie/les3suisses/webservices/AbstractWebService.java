/*
 * Base class for the app's web-service clients. It wraps Apache HttpClient GET and POST calls that
 * return the response body as an InputStream, can sign the request with an HMAC sent in two custom
 * headers, and can attach cookies parsed from a 'name=value; ...' string. Each request method
 * builds a fresh client through getDefaultHttpClient, which sets the timeouts and the User-Agent
 * from Utils, and passes its URL through getUriWithoutAnchors to drop the fragment. Errors are
 * caught and logged, and the method returns a null stream (or status 0) instead of throwing. write
 * and read store objects as Gson JSON in the app's private files.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.content.Context;
import android.text.TextUtils;

import com.galrelix.librairie.les3suisses.BuildConfig;
import com.galrelix.librairie.les3suisses.model.DeviceType;
import com.galrelix.librairie.les3suisses.util.ApiSecurity;
import com.galrelix.librairie.les3suisses.util.Log;

import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class AbstractWebService {
  /**
   * Used by the overloads that take no hmac flag, so those requests are signed.
   */
  public static final boolean HMAC_ENABLE = true;
  public static final String TAG = AbstractWebService.class.getSimpleName();
  public final static String HEADER_ACCEPT = "Accept";
  public final static String HEADER_ACCEPT_TYPE_HTML = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";

  /**
   * Headers that carry the Unix timestamp in seconds and the HMAC computed over the signed
   * message.
   */
  public static String HMAC_HEADER_DATE = "X-Cirrus-Date";
  public static String HMAC_HEADER_AUTH = "X-Cirrus-Auth";

  /**
   * Sends a GET with an HTML Accept header and the given cookies and returns only the status
   * line's code, without reading the body; returns 0 if building or executing the request fails.
   */
  protected int getStatusCode(String url, String pCookies) {
    int statusCode = 0;
    Log.d(TAG, "http get => " + url);
    try {
      DefaultHttpClient defaultHttpClient = getDefaultHttpClient();
      addCookies(defaultHttpClient, url, pCookies);
      final HttpGet request = new HttpGet(getUriWithoutAnchors(url));
      request.setHeader(HEADER_ACCEPT, HEADER_ACCEPT_TYPE_HTML);
      final HttpResponse httpResponse = defaultHttpClient.execute(request);
      Log.d(TAG, httpResponse.getStatusLine().getReasonPhrase());
      statusCode = httpResponse.getStatusLine().getStatusCode();
    } catch(Exception e) {
      Log.e(TAG, "Erreur lors de l'appel GET de l'url : " + url, e);
    }
    return statusCode;
  }

  private URI getUriWithoutAnchors(String _url) throws MalformedURLException, URISyntaxException {
    URL url = new URL(_url);
    return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);
  }

  /**
   * Recuperation du resultat sur GET
   */
  protected InputStream httpGetWithCookie(String url, String pCookies) {
    InputStream inputStream = null;
    HttpResponse httpResponse = null;
    Log.d(TAG, "http get => " + url);
    try {
      DefaultHttpClient defaultHttpClient = getDefaultHttpClient();
      addCookies(defaultHttpClient, url, pCookies);
      final HttpGet httpGet = new HttpGet(getUriWithoutAnchors(url));
      httpResponse = defaultHttpClient.execute(httpGet);
      Log.d(TAG, "reponse de la page : " + httpResponse.getStatusLine().getStatusCode());
      inputStream = httpResponse.getEntity().getContent();
    } catch(Exception e) {
      Log.e(TAG, "Erreur lors de l'appel GET de l'url : " + url, e);
    }
    return inputStream;
  }

  protected InputStream httpGet(String url) {
    return httpGet(url, HMAC_ENABLE);
  }

  protected InputStream httpGet(String url, boolean hmac) {
    Log.d(TAG, "http get => " + url);
    InputStream inputStream = null;
    try {
      URI uri = getUriWithoutAnchors(url);
      HttpGet httpGet = new HttpGet(uri);
      if(hmac) {
        // HMAC
        Long tsLong = System.currentTimeMillis() / 1000;
        String scheme = uri.getScheme() + "://" + uri.getHost();
        String absolut = uri.toString().substring(scheme.length());
        String message = absolut + tsLong.toString();

        String encode = ApiSecurity.encodeHmac(message);
        httpGet.setHeader(HMAC_HEADER_DATE, tsLong.toString());
        httpGet.setHeader(HMAC_HEADER_AUTH, encode);
      }
      HttpResponse httpResponse = getDefaultHttpClient().execute(httpGet);
      // In debug builds the whole body is read and logged, so the method returns a UTF-8 copy in
      // which the line breaks are removed; release builds return the live response stream.
      if (BuildConfig.DEBUG) {
        InputStream is = httpResponse.getEntity().getContent();
        BufferedInputStream bis = new BufferedInputStream(is);
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
          total.append(line);
        }
        Log.d(TAG, "httpGet: Got content from " + url);
        Log.d(TAG, total.toString());

        return new ByteArrayInputStream(total.toString().getBytes("UTF-8"));
      } else {
        inputStream = httpResponse.getEntity().getContent();
      }
    } catch(Exception e) {
      Log.e(TAG, "Erreur lors de l'appel GET de l'url : " + url, e);
    }
    return inputStream;
  }

  /**
   * Appel en POST a partir d'un httpclient
   */
  protected InputStream httpPostWithCookie(String url, String pCookies) {
    return httpPostWithCookie(url, pCookies, HMAC_ENABLE);
  }

  /**
   * Sends a POST with cookies and no body. Unlike httpGet, the HMAC message here is only the path
   * plus the timestamp, so the query and port are not signed.
   */
  protected InputStream httpPostWithCookie(String url, String pCookies, boolean hmac) {
    InputStream inputStream = null;
    HttpResponse httpResponse = null;
    Log.d(TAG, "http get => " + url);
    try {
      DefaultHttpClient defaultHttpClient = getDefaultHttpClient();
      addCookies(defaultHttpClient, url, pCookies);
      URI uri = getUriWithoutAnchors(url);
      final HttpPost httpPost = new HttpPost(uri);
      if(hmac) {
        // HMAC
        Long tsLong = System.currentTimeMillis() / 1000;
        String message = uri.getPath() + tsLong.toString();

        String encode = ApiSecurity.encodeHmac(message);
        httpPost.setHeader(HMAC_HEADER_DATE, tsLong.toString());
        httpPost.setHeader(HMAC_HEADER_AUTH, encode);
      }
      httpResponse = defaultHttpClient.execute(httpPost);
      Log.d(TAG, "reponse de la page : " + httpResponse.getStatusLine().getStatusCode());
      inputStream = httpResponse.getEntity().getContent();
    } catch(Exception e) {
      Log.e(TAG, "Erreur lors de l'appel GET de l'url : " + url, e);
    }
    return inputStream;
  }

  /**
   * Recuperation du resultat sur POST
   *
   * @param url
   * @param params
   * @return inputStream
   */
  protected InputStream httpPost(String url, Map<String, String> params) {
    return httpPost(url, params, null, HMAC_ENABLE);
  }

  protected InputStream httpPost(String url, HttpEntity httpEntity) {
    return httpPost(url, null, httpEntity, HMAC_ENABLE);
  }

  /**
   * When both are given, params wins over httpEntity: only the form-encoded params are sent, and
   * with neither the POST has no body. As in httpPostWithCookie, only the path and the timestamp
   * are signed.
   */
  protected InputStream httpPost(String url, Map<String, String> params, HttpEntity httpEntity, boolean hmac) {
    InputStream inputStream = null;
    HttpPost httpPost = null;
    HttpResponse httpResponse = null;
    Log.d(TAG, "http post => " + url);
    try {
      URI uri = getUriWithoutAnchors(url);
      httpPost = new HttpPost(uri);

      if(hmac) {
        // HMAC
        Long tsLong = System.currentTimeMillis() / 1000;
        String message = uri.getPath() + tsLong.toString();

        String encode = ApiSecurity.encodeHmac(message);
        httpPost.setHeader(HMAC_HEADER_DATE, tsLong.toString());
        httpPost.setHeader(HMAC_HEADER_AUTH, encode);
      }

      if(params != null) {
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for(Map.Entry<String, String> entry : params.entrySet()) {
          nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
          Log.d(TAG, "http post param =>" + entry.getKey() + ", " + entry.getValue());
        }
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      } else if(httpEntity != null) {
        httpPost.setEntity(httpEntity);
      }

      httpResponse = getDefaultHttpClient().execute(httpPost);
      Log.d(TAG, "statusCode=" + String.valueOf(httpResponse.getStatusLine()));
      inputStream = httpResponse.getEntity().getContent();
    } catch(Exception e) {
      Log.e(TAG, "Erreur lors de l'appel POST de l'url : " + url, e);
    }

    return inputStream;
  }

  /**
   * Serialises with Gson and overwrites the private file of that name; errors are logged, not
   * thrown.
   */
  protected void write(Context ctx, Object pJsonObject, String jsonFileName) {
    Gson gson = new GsonBuilder().create();
    String json = gson.toJson(pJsonObject);
    FileOutputStream outputStream = null;
    try {
      outputStream = ctx.openFileOutput(jsonFileName, Context.MODE_PRIVATE);
      outputStream.write(json.getBytes());
      outputStream.close();
    } catch(Exception e) {
      Log.e(TAG, "Erreur lors de l'ecriture du fichier " + jsonFileName, e);
    } finally {
      if(outputStream != null) {
        try {
          outputStream.close();
        } catch(IOException e) {
          Log.e(TAG, "Erreur lors de la fermeture du fichier " + jsonFileName, e);
        }
      }
    }
  }

  /**
   * Reads the whole file through Utils.convertToString and parses it as the given class. Returns
   * null when the file is missing or cannot be parsed, and also when the file is empty, because
   * Gson gives null for empty input.
   */
  protected <T> T read(Context ctx, Class<T> pJsonObject, String jsonFileName) {
    FileInputStream inputStream = null;
    T jsonObject = null;
    try {
      inputStream = ctx.openFileInput(jsonFileName);
      final String json = Utils.convertToString(inputStream);
      Gson gson = new GsonBuilder().create();
      jsonObject = gson.fromJson(json, pJsonObject);
      inputStream.close();
    } catch(Exception e) {
      Log.e(TAG, "Erreur lors de la lecture du fichier " + jsonFileName, e);
    } finally {
      if(inputStream != null) {
        try {
          inputStream.close();
        } catch(IOException e) {
          Log.e(TAG, "Erreur lors de la fermeture du fichier " + jsonFileName, e);
        }
      }
    }

    return jsonObject;
  }

  /**
   * 10-second connect and socket timeouts.
   */
  public static DefaultHttpClient getDefaultHttpClient() {
    return getDefaultHttpClient(10000);
  }

  /**
   * The same value is used as both the connection timeout and the socket read timeout. The
   * User-Agent is rebuilt every time a client is created.
   */
  public static DefaultHttpClient getDefaultHttpClient(int milliseconds) {
    final HttpParams httpParameters = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParameters, milliseconds);
    HttpConnectionParams.setSoTimeout(httpParameters, milliseconds);
    httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, Utils.get3suissesUserAgent());
    // addCookies gives the parent domain (".0.0.1" for 127.0.0.1); Android's own client sent it to
    // any host ending with it, httpclient 4.5's default spec wants the exact host, the netscape
    // spec keeps the suffix rule.
    httpParameters.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.NETSCAPE);

    return new DefaultHttpClient(httpParameters);
  }

  /**
   * Parses "a=1; b=2" into separate cookies. The value is all that follows the first '=', e.g.
   * "a=b" for "k=a=b"; an item without '=' keeps only its name with a null value.
   */
  public static void addCookies(DefaultHttpClient defaultHttpClient, String pUrl, String pCookies) {
    // A null or empty cookie string adds nothing. A trailing ';' yields no extra item, because
    // split drops trailing empty strings.
    if (!TextUtils.isEmpty(pCookies)) {
			BasicClientCookie _cookie;
			String[] items = pCookies.split(";");
			for (int idx = 0; idx < items.length; idx++) {
				String item = items[idx];
				String[] nameValue = item.split("=", 2);
				if (nameValue.length == 2) {
					// add the name / value pair
					String cookieName = nameValue[0].trim();
					String cookieValue = nameValue[1].trim();

					// On tablets, a windowSize cookie is always sent as 'large', whatever value
					// was given.
					if (DeviceType.TABLET == WebService3S.getInstance().getDevice()) {
						if ("windowSize".equals(cookieName) ) {
							_cookie = new BasicClientCookie(cookieName, "large");
						} else {
							_cookie = new BasicClientCookie(cookieName, cookieValue);
						}
					} else {
						_cookie = new BasicClientCookie(cookieName, cookieValue);
					}
				} else {
					String cookieName = nameValue[0].trim();
					_cookie = new BasicClientCookie(cookieName, null);
				}

				// The domain is the parent domain from Utils.getDomain, so it is null for hosts
				// with one or two labels, and the cookie is then stored without a domain.
				String domain = Utils.getDomain(pUrl);
				_cookie.setDomain(domain);
				defaultHttpClient.getCookieStore().addCookie(_cookie);
			}
		}
  }
}
