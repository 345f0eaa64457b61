/*
 * Lazily created singleton that holds a fixed list of external page URLs; isUrlToRedirect reports
 * whether a given URL contains any of them.
 */
package com.galrelix.librairie.les3suisses.util;

import java.util.ArrayList;
import java.util.List;

public class WebViewRedirect {

	private WebViewRedirect() {
		urlsToRedirect.add("http://www.fevad.com/espace-consommateurs/les-reclamations-et-les-recours#topContent");
		urlsToRedirect.add("https://www.paypal.com/fr/information/");
		urlsToRedirect.add("http://www.youronlinechoices.com/fr/");
		urlsToRedirect.add("http://www.youronlinechoices.com/fr/controler-ses-cookies/");
		urlsToRedirect.add("https://www.mondialrelay.fr/envoi-de-colis/retourner-un-colis/creer-un-retour/");
		urlsToRedirect.add("http://www.mondialrelay.com/public/permanent/tracking.aspx");
	}

	private List<String> urlsToRedirect = new ArrayList<String>();

	public boolean isUrlToRedirect(String url) {
		for (String _url : urlsToRedirect) {
			// This is a substring test, so a listed URL still matches when extra query text or an
			// anchor follows it; the entry ending in '#topContent' matches only URLs that carry
			// that anchor.
			if (url.contains(_url)) {
				return true;
			}
		}
		return false;
	}

	public static WebViewRedirect getInstance() {
		return Holder.instance;
	}

	/**
	 * Class initialisation of Holder builds the instance on the first getInstance call, once and
	 * thread-safely.
	 */
	private final static class Holder {
		private final static WebViewRedirect instance = new WebViewRedirect();
	}
}
