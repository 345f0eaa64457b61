/*
 * Sends user-activity attributes to the A4S SDK: each method fills a new Bundle with string or
 * boolean values and passes it to A4S.updateDeviceInfo, then logs it. The methods that record
 * events also stamp the event time using one shared formatter, and the visit counters are sent as
 * the string "+1". The methods share no other state and can be called in any order.
 */
package com.galrelix.tablette.les3suisses.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.ad4screen.sdk.A4S;
import com.galrelix.librairie.les3suisses.model.Client;
import com.galrelix.librairie.les3suisses.model.scan.Civilite;
import com.galrelix.librairie.les3suisses.util.Log;

import java.text.SimpleDateFormat;

public class UpdateDeviceInfo {
	public static final String TAG = UpdateDeviceInfo.class.getSimpleName();
	public static final String PLUS_1 = "+1";
	/**
	 * Pattern gives year-month-day, 24-hour time and the zone name, for example a value ending in
	 * seconds followed by a zone abbreviation.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz"); 

	public static void monCompteInfo(A4S a4s) {
		Bundle deviceInfoBundle = new Bundle();
		// The visit value is always the literal "+1" rather than a total kept by this class.
		deviceInfoBundle.putString("mon_compte_visites", PLUS_1);
		deviceInfoBundle.putString("mon_compte_date", dateFormat.format(System.currentTimeMillis()));
		Log.d (TAG, deviceInfoBundle.toString());
		a4s.updateDeviceInfo(deviceInfoBundle);
	}

	public static void carte4EtoileInfo (A4S a4s) {
		Bundle deviceInfoBundle = new Bundle();
		deviceInfoBundle.putString("carte_etoile_date", dateFormat.format(System.currentTimeMillis()));
		Log.d (TAG, deviceInfoBundle.toString());
		a4s.updateDeviceInfo(deviceInfoBundle);
	}

	public static void promoInfo (A4S a4s) {
		Bundle deviceInfoBundle = new Bundle();
		deviceInfoBundle.putString("promo_visites", PLUS_1);
		deviceInfoBundle.putString("promo_date", dateFormat.format(System.currentTimeMillis()));
		Log.d (TAG, deviceInfoBundle.toString());
		a4s.updateDeviceInfo(deviceInfoBundle);
	}

	public static void categorieInfo (A4S a4s, String categorie) {
		Bundle deviceInfoBundle = new Bundle();
		deviceInfoBundle.putString("derniere_categorie", categorie);
		deviceInfoBundle.putString("derniere_categorie_date", dateFormat.format(System.currentTimeMillis()));
		Log.d (TAG, deviceInfoBundle.toString());
		a4s.updateDeviceInfo(deviceInfoBundle);
	}

	public static void universInfo (A4S a4s, String univers) {
		Bundle deviceInfoBundle = new Bundle();
		deviceInfoBundle.putString("dernier_univers", univers);
		deviceInfoBundle.putString("dernier_univers_date", dateFormat.format(System.currentTimeMillis()));
		Log.d (TAG, deviceInfoBundle.toString());
		a4s.updateDeviceInfo(deviceInfoBundle);
	}

	public static void universSelectedInfo (A4S a4s, String univers) {
		Bundle deviceInfoBundle = new Bundle();
		// Spaces become underscores and letters become lower case, so "Haute Couture" produces the
		// keys univers_haute_couture_visites and univers_haute_couture_date.
		String u = univers.replaceAll(" ","_").toLowerCase(); 
		deviceInfoBundle.putString("univers_" + u + "_visites", PLUS_1);
		deviceInfoBundle.putString("univers_" + u + "_date" , dateFormat.format(System.currentTimeMillis()));
		Log.d (TAG, deviceInfoBundle.toString());
		a4s.updateDeviceInfo(deviceInfoBundle);
	}

	public static void clientInfo (A4S a4s, Client client) {
		// Nothing is sent when there is no client or the client number is empty; otherwise the
		// civility code is sent as the name of its Civilite constant.
		if (client != null && (! TextUtils.isEmpty(client.getNumeroClient()))) {
			Bundle deviceInfoBundle = new Bundle();
			deviceInfoBundle.putString("civilite", Civilite.find(client.getCivilite()).name());
			deviceInfoBundle.putString("id_clientnat", client.getNumeroClient());
			deviceInfoBundle.putString("prenom", client.getPrenomIndividu());
			deviceInfoBundle.putBoolean("top4e", client.isTop4E());
			Log.d (TAG, deviceInfoBundle.toString());
			a4s.updateDeviceInfo(deviceInfoBundle);
		}
	}
}
