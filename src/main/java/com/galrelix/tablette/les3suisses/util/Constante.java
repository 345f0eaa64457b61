/*
 * Holds the app's fixed values: a user-agent prefix, the media base URL, numeric tracking codes
 * for events, cart and purchase, A4S parameter codes, and screen ids. Fragments holds the one
 * piece of logic. Its static map turns a fragment or activity TAG into a screen id. The map is
 * filled once when Fragments is first loaded, and it is read through getFragmentId, which falls
 * back to WHEEZ.
 */
package com.galrelix.tablette.les3suisses.util;

import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.activity.NoNetworkActivity;
import com.galrelix.tablette.les3suisses.fragment.CollectionWebFragment;
import com.galrelix.tablette.les3suisses.fragment.MenuScanFragment;
import com.galrelix.tablette.les3suisses.fragment.MixProduitFragment;
import com.galrelix.tablette.les3suisses.fragment.MixProduitWebFragment;
import com.galrelix.tablette.les3suisses.fragment.PromoFragment;
import com.galrelix.tablette.les3suisses.fragment.SearchFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareWebFragment;
import com.galrelix.tablette.les3suisses.fragment.UniversFragment;
import com.galrelix.tablette.les3suisses.fragment.WebViewFragment;
import com.galrelix.tablette.les3suisses.fragment.WheezFragment;

import java.util.HashMap;

public class Constante {
	
	/**
	 * Ends with a hyphen, so anything appended to it follows that separator.
	 */
	public static final String USER_AGENT_ANDROID = "AppMob3S-Android-";

	/**
	 * Media base (the backend root where url.json lives): the les3suisses.media system property,
	 * read at call time, else the production host.
	 */
	public static String getUrlBaseMedia() { return System.getProperty("les3suisses.media", "http://media.shop.example"); }
	
	/**
	 * The event codes are not in numeric order. The twelve distinct values lie between 1001 and
	 * 1033, so a new code has to be checked against all of them.
	 */
	public static class TrackEvent {

		/**
		 * The private constructor means TrackEvent cannot be instantiated outside Constante. The
		 * sibling holder classes below have no such constructor.
		 */
		private TrackEvent() {
			
		}
		
		public static final long VISITER_HOME = 1001;
		public static final long CLIC_BTN_PASSER = 1002;
		public static final long CLIC_BTN_MENU = 1016;
		public static final long VISITER_CATEGORIE = 1013;
		public static final long VISITER_PROMO = 1014;
		public static final long CLIC_BTN_PRODUIT = 1015;
		public static final long CLIC_BTN_MON_COMPTE = 1032;
		public static final long VISITER_COLLECTION = 1022;
		public static final long CLIC_BTN_PANIER = 1033;
		public static final long VISITER_SELFCARE = 1020;
		public static final long CLIC_BTN_RECHERCHE = 1031;
		public static final long CLIC_BTN_WHEEZ = 1030;
		
	}
	
	/**
	 * Cart (30) and purchase (50) codes sit in their own holders, apart from the 1000-range event
	 * codes.
	 */
	public static class TrackCart {
		
		public static final long PANIER = 30;
	}

	public static class TrackPurchase {
		
		public static final long ACHAT = 50;
	}
	
	/**
	 * Values run from 1 to 5, then from 7 to 12; 6 is not assigned.
	 */
	public static class A4SParam {

		public static final int PANIER = 1;
		public static final int MON_COMPTE = 2;
		public static final int MAGALOGUE = 3;
		public static final int PROMOTIONS = 4;
		public static final int WHEEZ = 5;
		
		public static final int UNIVERS_HOMME = 7;
		public static final int UNIVERS_FEMME = 8;
		public static final int UNIVERS_ENFANT = 9;
		public static final int UNIVERS_LINGE_DE_MAISON = 10;
		public static final int UNIVERS_MOBILIER = 11;
		public static final int UNIVERS_EQUIPEMENT = 12;
	}

	/**
	 * Several tags share one id here, so an id groups screens rather than naming a single
	 * fragment.
	 */
	public static class Fragments {

		// Wheez + produit
		public static final int WHEEZ = 1;
		 
		// Univers + Collection
		public static final int LA_COLLECTION = 2;
		
		public static final int PROMOTIONS = 3;
		
		public static final int MON_3SUISSES = 4;
		/**
		 * The two-digit ids 21, 41, 51 and 52 begin with the digit of LA_COLLECTION, MON_3SUISSES
		 * and SCAN. MIXPRODUIT (14) and MIXPRODUIT_WEBVIEW (15) do not share a first digit with
		 * any single-digit id.
		 */
		public static final int MON_3SUISSES_WEB = 41;
		
		public static final int SCAN = 5;

		public static final int PANIER = 6;
		public static final int MAG_SCAN = 51;
		public static final int STREET_SCAN = 52;

		public static final int SEARCH = 7;
		
		public static final int NO_NETWORK = 8;
		
		public static final int CDE = 9;
		
		public static final int LINKVIEW = 10;
		public static final int WIDGETVIEW = 11;
		
		public static final int LA_COLLECTION_WEBVIEW = 21;
		public static final int MIXPRODUIT = 14;
		public static final int MIXPRODUIT_WEBVIEW = 15;
		
		/**
		 * The map is private, and only the static block below writes to it, once, when Fragments
		 * is first initialised.
		 */
		private static HashMap<String, Integer> fragmentIdsByTag = new HashMap<String, Integer>();
		static {

			// Home, Wheez and both mix-product screens resolve to WHEEZ, the same id getFragmentId
			// returns for unknown tags.
			fragmentIdsByTag.put(HomeActivity.TAG, WHEEZ);
			fragmentIdsByTag.put(WheezFragment.TAG, WHEEZ);
			fragmentIdsByTag.put(MixProduitFragment.TAG, WHEEZ);
			fragmentIdsByTag.put(MixProduitWebFragment.TAG, WHEEZ);

			fragmentIdsByTag.put(UniversFragment.TAG, LA_COLLECTION);
			fragmentIdsByTag.put(CollectionWebFragment.TAG, LA_COLLECTION);
			
			fragmentIdsByTag.put(PromoFragment.TAG, PROMOTIONS);
			
			fragmentIdsByTag.put(SelfCareFragment.TAG, MON_3SUISSES);
			fragmentIdsByTag.put(SelfCareWebFragment.TAG, MON_3SUISSES);
			
			fragmentIdsByTag.put(MenuScanFragment.TAG, SCAN);
			
			fragmentIdsByTag.put(NoNetworkActivity.TAG, NO_NETWORK);
			
			fragmentIdsByTag.put(WebViewFragment.TAG, LINKVIEW);
			fragmentIdsByTag.put(WebViewFragment.TAG, WIDGETVIEW);
			
			fragmentIdsByTag.put(SearchFragment.TAG, SEARCH);

		}

		/**
		 * Returns the tag's id, or WHEEZ when the map has no entry for the tag. For example,
		 * PromoFragment.TAG gives 3, while a tag never put in the map gives 1. The map is read
		 * twice, once to test for an entry and once to return it.
		 */
		public static int getFragmentId(String fragmentTag) {
			return (fragmentIdsByTag.get(fragmentTag) != null ? fragmentIdsByTag
					.get(fragmentTag) : WHEEZ);
		}

	}

}
