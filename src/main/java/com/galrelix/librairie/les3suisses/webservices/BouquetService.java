/*
 * Singleton that refreshes the shared Bouquet configuration. update fetches the JSON at the
 * template URL plus file name with a signed GET, parses it with Gson, copies the current domaine
 * onto the result and merges it into Bouquet.getInstance(). If that fails, it sets the media base
 * URL and the environment to production values and tries once more. If the retry also fails,
 * Bouquet is left unchanged.
 */
package com.galrelix.librairie.les3suisses.webservices;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;

public class BouquetService extends AbstractWebService {

	public static final String TAG = BouquetService.class.getSimpleName();
	
	
	public void update() {
		Bouquet bouquet = null;
		try {
			//recuperation des infos du serveur
			bouquet = getBouquet();
			// Keeps the locally held domaine through the merge. If Gson returned null for an empty
			// body, this call throws NullPointerException, which also leads to the retry.
			bouquet.setDomaine(Bouquet.getInstance().getDomaine());
			
		} catch (Exception e) {
			Log.e(TAG, "erreur de lecture du flux "+Bouquet.getInstance().getUrlFileName(), e); //$NON-NLS-1$
			Bouquet.getInstance().setUrlBaseMedia("http://media.shop.example"); //$NON-NLS-1$
			WebService3S.getInstance().setEnvironnement("production"); //$NON-NLS-1$
			// The retry reads the template URL and file name from Bouquet again, after the changes
			// above.
			try {
				bouquet = getBouquet();
				bouquet.setDomaine(Bouquet.getInstance().getDomaine());
			} catch (Exception e1) {
				Log.e(TAG, "erreur de lecture du flux "+Bouquet.getInstance().getUrlFileName(), e1); //$NON-NLS-1$
			}
		}
		
		// bouquet is still null only when the retry also failed to fetch or parse.
		if (bouquet != null) {
			Bouquet.getInstance().update(bouquet);
		}
	}
	
	private Bouquet getBouquet() throws Exception {
		final InputStream is = httpGet(Bouquet.getInstance().getUrl3suissesTemplate()+Bouquet.getInstance().getUrlFileName());
		// httpGet reports any request error as a null stream; throwing here lets update fall back
		// to its retry.
		if (is == null) {
			throw new Exception("Erreur lors de la recuperation du flux "+Bouquet.getInstance().getUrlFileName());
		} 
		final String json = Utils.convertToString(is); 
		Log.d(TAG, "flux "+Bouquet.getInstance().getUrlFileName()+" : \n"+json);//$NON-NLS-1$ //$NON-NLS-2$
		final Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(json, Bouquet.class);
	}
	
	
	private BouquetService() {}

	public static BouquetService getInstance() {
		return Holder.instance;
	}
	
	private static class Holder {
		private final static BouquetService instance = new BouquetService();
	}
}
