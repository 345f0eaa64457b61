/*
 * Loads the wheez by SAX-parsing the XML found at the template URL plus the wheez file name.
 * download() also saves the result as wheez.json and clears Picasso's cache when the version
 * differs from the one currently held. read() prefers that JSON cache and falls back to the
 * bundled wizard.xml asset. get() tries the web and then the asset, without writing any cache.
 * Each successful web parse sets WebService3S.WHEEZ_FROM_WEB.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.content.Context;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Wheez;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.xml.reader.SAXXMLParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

public class WheezService extends AbstractWebService {

	public static final String WHEEZ = "wizard.xml";
	public static final String WHEEZ_JSON = "wheez.json";
	public static final String TAG = WheezService.class.getSimpleName();

	private static class Holder {
		private static final WheezService instance = new WheezService();
	}

	public static WheezService getInstance() {
		return Holder.instance;
	}

	private WheezService() {
	}

	public Wheez download(Context context) {
		Wheez wheez = null;
		try {
			wheez = SAXXMLParser.parseWheez(httpGet(Bouquet.getInstance()
					.getUrl3suissesTemplate()
					+ Bouquet.getInstance().getWheezFileName()), context);
			WebService3S.WHEEZ_FROM_WEB = true;
		} catch (Exception e) {
			Log.e(TAG, "erreur de lecture du flux web "
					+ Bouquet.getInstance().getWheezFileName(), e);
			// A failed web read returns null before anything is cached, so the existing wheez.json
			// is kept.
			return null;
		}
		
		// The new wheez is saved as JSON, so read() can return it later without the network.
		write(context, wheez, WHEEZ_JSON);
		
		//Utilisation de la version de wheez pour le nettoyage du cache picasso
		if(wheez!=null){
			if(WebService3S.getInstance().getWheez()!=null){
				// The new wheez is compared with the one WebService3S holds before checkout
				// replaces it. A different version clears Picasso's cached images.
				if(WebService3S.getInstance().getWheez().getVersion()!=wheez.getVersion()){
					Log.d(TAG, "Montee de version de wheez => Nettoyage du cache picasso");
					PicassoTools.clearCacheFromWheez(Picasso.with(context));
				}
			}
		}
		return wheez;
	}

	public Wheez read(Context context) {
		// The cached JSON from the last download is tried first. The asset below is parsed only
		// when that read gives null.
		Wheez wheez = read(context, Wheez.class, WHEEZ_JSON);
		// on charge en local la wheez si fichier json vide
		if (wheez == null) {
			try {
				wheez = SAXXMLParser.parseWheez(context.getAssets().open(WHEEZ), context);
			} catch (Exception e) {
				Log.e(TAG, "erreur de lecture du flux local " + WHEEZ, e);
			}
		}
		return wheez;
	}

	/**
	 * Prefers the web copy and falls back to the bundled asset on any exception. Unlike
	 * download(), it writes no JSON and leaves Picasso's cache alone. It returns null only if both
	 * sources fail.
	 */
	public Wheez get(Context context) {
		Wheez wheez = null;
		try {
			wheez = SAXXMLParser.parseWheez(httpGet(Bouquet.getInstance()
					.getUrl3suissesTemplate()
					+ Bouquet.getInstance().getWheezFileName()), context);
			WebService3S.WHEEZ_FROM_WEB = true;
			return wheez;
		} catch (Exception e) {
			Log.e(TAG, "erreur de lecture du flux web "
					+ Bouquet.getInstance().getWheezFileName(), e);
			try {
				wheez = SAXXMLParser.parseWheez(context.getAssets().open(WHEEZ), context);
			} catch (Exception e2) {
				Log.e(TAG, "erreur de lecture du flux local " + WHEEZ, e2);
			}
		}
		return wheez;
	}
}
