/*
 * Static helpers for the web-service layer. They build the HTTP User-Agent from the system agent
 * and the app's short version, and read a stream into one string. They also derive a cookie domain
 * from a URL host, put together an HTML summary of the configuration held by the WebService3S and
 * Bouquet singletons, and place guest cookies in the WebView cookie store. get3suissesUserAgent
 * depends on getMiniApplicationVersionName, and getAppsInformations formats each URL through
 * getStringHtml; every value is read from the singletons at call time.
 */
package com.galrelix.librairie.les3suisses.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galrelix.librairie.les3suisses.R;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	/**
	 * Returned by getMiniApplicationVersionName when the full version name does not start with an
	 * 'x.y' part.
	 */
	public final static String DEFAULT_VERSION_IF_PROBLEM = "1.0";

	public static final String get3suissesUserAgent() {
		StringBuilder sbUserAgent = new StringBuilder(System.getProperty("http.agent"));
		// The short version is appended straight after the Android token from WebService3S with no
		// separator added here; only the system agent and that token are separated by a space.
		sbUserAgent.append(" ").append(WebService3S.getInstance().getUserAgentAndroid()).append(getMiniApplicationVersionName());
		Log.d(TAG, "UserAgent = " + sbUserAgent.toString());
		return sbUserAgent.toString();
	}

	public static String getMiniApplicationVersionName() {
		String result = DEFAULT_VERSION_IF_PROBLEM;
		// Keeps the first two dot-separated runs of word characters at the start, so '2.3.1' gives
		// '2.3' and '12.0-beta' gives '12.0'; a name such as 'v2' with no dot does not match and
		// falls back to '1.0'.
		Pattern pattern = Pattern.compile("^(\\w+)\\.(\\w+)");
		Matcher matcher = pattern.matcher(WebService3S.getInstance().getVersionName());
		if (matcher.find()) {
			result = matcher.group(0);
		}
		return result;
	}

	/**
	 * Concatenates the lines without their terminators, so 'a\nb' becomes 'ab'. A null stream
	 * gives the empty string, and a read error returns whatever was read before it. Decoding uses
	 * the platform default charset, and the caller closes the stream.
	 */
	public static String convertToString(InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, "Erreur lors de la convertion de l'inputStream en String", e);
		}
		return total.toString();
	}

	public static String getDomain(String url) {
		try {
			final URL _url = new URL(url);
			final Pattern p = Pattern.compile("[.]");
			final String[] u = p.split(_url.getHost());
			if (u.length > 1 && u.length > 2) {
				final StringBuilder sbuilder = new StringBuilder();
				for (int i = 1; i < u.length; i++) {
					sbuilder.append(".").append(u[i]);
				}
				return sbuilder.toString();
			}
		} catch (MalformedURLException e) {
			return null;
		}
		return null;
	}

	/**
	 * Each entry is the infoEnv label formatted with a name, then the value, then the HTML line
	 * separator; the last entry (Faqs) has no trailing separator. Several URLs are the template
	 * URL plus a file name; 'URLs Infos' is the same URL that BouquetService fetches.
	 */
	public static String getAppsInformations(Context ctx) {
		StringBuilder sbAppInfos = new StringBuilder();

		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Version")).append(WebService3S.getInstance().getVersionName()).append(ctx.getString(R.string.line_separator_html));

		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Mode debug")).append(WebService3S.getInstance().isDebug()).append(ctx.getString(R.string.line_separator_html));

		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Date de build")).append(WebService3S.getInstance().getBuildDate()).append(ctx.getString(R.string.line_separator_html));

		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Environnement")).append(WebService3S.getInstance().getEnvironnement()).append(ctx.getString(R.string.line_separator_html));

		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Media")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrlBaseMedia())).append(ctx.getString(R.string.line_separator_html));

		sbAppInfos.append(ctx.getString(R.string.infoEnv, "URLs Infos")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getUrlFileName())).append(ctx.getString(R.string.line_separator_html));
		sbAppInfos.append(ctx.getString(R.string.infoEnv, "SelfCare")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrlBaseSelfCare())).append(ctx.getString(R.string.line_separator_html));
		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Services")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrlBaseService())).append(ctx.getString(R.string.line_separator_html));
		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Navigation")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrlBaseNavigation())).append(ctx.getString(R.string.line_separator_html));
		sbAppInfos.append(ctx.getString(R.string.infoEnv, "TunnelCommande")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrlBaseTunnelCommande())).append(ctx.getString(R.string.line_separator_html));

		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Menu")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getMenuFileName())).append(ctx.getString(R.string.line_separator_html));
		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Wheez")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getWheezFileName())).append(ctx.getString(R.string.line_separator_html));
		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Collections")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getCollectionsFileName())).append(ctx.getString(R.string.line_separator_html));
		sbAppInfos.append(ctx.getString(R.string.infoEnv, "Faqs")).append(Utils.getStringHtml(ctx, Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getFaqFileName()));

		return sbAppInfos.toString();
	}

	private static String getStringHtml(Context ctx, String message) {
		// Fills both format arguments of string_html_url with the same URL.
		return ctx.getString(R.string.string_html_url, message, message);
	}

	/**
	 * Sets an ABTEST_GUEST cookie, each with its own domain attribute, on the order-tunnel base
	 * URL and on the self-care base URL, then syncs. createInstance has to run first, because
	 * CookieSyncManager.getInstance throws IllegalStateException if no instance exists yet.
	 */
	public static void guestCookie(Context ctx) {
		final String myUrlCommande = Bouquet.getInstance().getUrlBaseTunnelCommande();

		CookieSyncManager.createInstance(ctx);
		final CookieManager cookieManager = CookieManager.getInstance();
		final String cookieStringCommande = "ABTEST_GUEST=101;domain=commande.shop.example";
		cookieManager.setCookie(myUrlCommande, cookieStringCommande);

		final String myUrlCompte = Bouquet.getInstance().getUrlBaseSelfCare();
		final String cookieStringCompte = "ABTEST_GUEST=101;domain=compte.shop.example";
		cookieManager.setCookie(myUrlCompte, cookieStringCompte);

		CookieSyncManager.getInstance().sync();
	}
}
