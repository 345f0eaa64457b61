/*
 * Process-wide holder for the app's state. It holds the configuration set once through
 * WebService3SBuilder (environment, debug, version, screen, device, file names passed on to
 * Bouquet), the downloaded menu, wheez and collection, the latest image scan, and the wizard step
 * choices. checkout() and checkoutLight() refresh data on the thread-pool executor, then call
 * their own listener on the main thread from onPostExecute. The static *_FROM_WEB flags are set by
 * the download services after a successful web read, and needToReloadData() reports whether any of
 * them is still false.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galrelix.librairie.les3suisses.model.AnimationLoader;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.DeviceType;
import com.galrelix.librairie.les3suisses.model.Faq;
import com.galrelix.librairie.les3suisses.model.ImageDefinition;
import com.galrelix.librairie.les3suisses.model.LaCollection;
import com.galrelix.librairie.les3suisses.model.Menu;
import com.galrelix.librairie.les3suisses.model.MixProduit;
import com.galrelix.librairie.les3suisses.model.Wheez;
import com.galrelix.librairie.les3suisses.model.WzElement;
import com.galrelix.librairie.les3suisses.model.scan.MagScan;
import com.galrelix.librairie.les3suisses.model.scan.StreetScan;
import com.galrelix.librairie.les3suisses.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebService3S {
	public static final String TAG = WebService3S.class.getSimpleName();

	/**
	 * Static flags that only move to true, set by services after a web download succeeds.
	 * WheezService sets WHEEZ_FROM_WEB.
	 */
	public static boolean WHEEZ_FROM_WEB = false;
	public static boolean UNIVERS_FROM_WEB = false;
	public static boolean MENU_FROM_WEB = false;
	public static boolean LOADER_FROM_WEB = false;
	public static boolean FAQ_FROM_WEB = false;

	private String environnement;
	private boolean initialise;
	private boolean debug;
	private String userAgentAndroid;
	private String versionName;
	private String buildDate;
	private int versionCode;
	private Point screenSize;
	private ImageDefinition imageDefinition;
	private DeviceType device;
	List<Faq> faqs;
	/**
	 * Starts as an empty instance so the getter returns non-null before the first download.
	 * checkout only replaces it with a non-null download.
	 */
	LaCollection laCollection = new LaCollection();
	AnimationLoader animationLoader;

	// resultats des scans Picalike
	MagScan magScan;
	/**
	 * After either scan setter runs, at most one of magScan and streetScan is non-null.
	 */
	StreetScan streetScan;

	List<MixProduit> mixProduits;
	Menu menu = new Menu();
	Wheez wheez = new Wheez();
	/**
	 * Keyed by step number starting at 1. getWheezLabel reads keys 1 to size(), so it expects keys
	 * with no gaps and non-null values.
	 */
	Map<Integer, WzElement> wzElements;
	boolean wzElementsRandom;

	private WebService3S() {
	}

	public static WebService3S getInstance() {
		return Holder.instance;
	}

	private static class Holder {
		private static final WebService3S instance = new WebService3S();
	}

	public LaCollection getLaCollection() {
		return laCollection;
	}

	public void setLaCollection(LaCollection laCollection) {
		this.laCollection = laCollection;
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public Wheez getWheez() {
		return wheez;
	}

	public void setWheez(Wheez wheez) {
		this.wheez = wheez;
	}

	// SPECIFICITE 3S

	public MagScan getMagScan() {
		return magScan;
	}

	public StreetScan getStreetScan() {
		return streetScan;
	}

	public List<MixProduit> getMixProduits() {
		return mixProduits;
	}

	public void setMixProduits(List<MixProduit> mixProduits) {
		this.mixProduits = mixProduits;
	}

	public void setWzElements(Map<Integer, WzElement> wzElements) {
		this.wzElements = wzElements;
	}

	public void setWzElementsRandom(boolean wzElementsRandom) {
		this.wzElementsRandom = wzElementsRandom;
	}

	public boolean isWzElementsRandom() {
		return wzElementsRandom;
	}

	public interface WebService3SListener {
		void finishedUpdate();
	}

	/**
	 * Two separate listeners: one for the full checkout and one for checkoutLight, so each caller
	 * is told only about the refresh it started.
	 */
	private WebService3SListener listener;
	private WebService3SListener listenerForCheckoutLight;

	public void setListener(WebService3SListener listener) {
		this.listener = listener;
	}

	public void setListenerForCheckoutLight(
			WebService3SListener listenerForCheckoutLight) {
		this.listenerForCheckoutLight = listenerForCheckoutLight;
	}

	public String getEnvironnement() {
		return environnement;
	}

	public void setEnvironnement(String environnement) {
		this.environnement = environnement;
	}

	public boolean isInitialise() {
		return initialise;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getUserAgentAndroid() {
		return userAgentAndroid;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getBuildDate() {
		return buildDate;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public Point getScreenSize() {
		return screenSize;
	}

	public ImageDefinition getImageDefinition() {
		return imageDefinition;
	}

	public DeviceType getDevice() {
		return device;
	}

	/**
	 * Reached only through WebService3SBuilder.build(). Each build overwrites the whole
	 * configuration and sets initialise to true.
	 */
	private void initialise(String environnement, boolean debug,
			String versionName, int versionCode, String buildDate,
			Point screenSize, String userAgentAndroid, DeviceType device,
			ImageDefinition imageDefinition, String urlBaseMedia,
			String urlFilename, String collectionsFileName,
			String menuFileName, String wheezFileName) {
		// initialisation de l'environnement
		initialise = true;
		this.environnement = environnement;
		this.debug = debug;
		this.userAgentAndroid = userAgentAndroid;
		this.versionName = versionName;
		this.buildDate = buildDate;
		this.versionCode = versionCode;
		this.screenSize = screenSize;
		this.imageDefinition = imageDefinition;
		this.device = device;
		// Turns the app's logging on or off to match the debug setting.
		Log.LOG = debug;

		// initialisation de l'url de base media
		Bouquet.getInstance().setUrlBaseMedia(urlBaseMedia);
		Bouquet.getInstance().setUrlFileName(urlFilename);
		Bouquet.getInstance().setCollectionsFileName(collectionsFileName);
		Bouquet.getInstance().setMenuFileName(menuFileName);
		Bouquet.getInstance().setWheezFileName(wheezFileName);
	}

	/**
	 * Runs these steps one after another on one background thread: the bouquet update, then the
	 * menu, wheez and collection downloads, then the loader download. Each of the first three
	 * downloads is stored only when it is non-null, so a failed download keeps the previous value.
	 */
	public void checkout(final Context context) {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				BouquetService.getInstance().update();

				Menu menu = MenuService.getInstance().download(context);
				if (menu != null) {
					setMenu(menu);
				}
				// setWheez runs only after download() returns, so WheezService compares the new
				// version against the wheez held before this refresh.
				Wheez wheez = WheezService.getInstance().download(context);
				if (wheez != null) {
					setWheez(wheez);
				}
				LaCollection laCollection = CollectionService.getInstance()
						.download(context);
				if (laCollection != null) {
					setLaCollection(laCollection);
				}

				// The loader result is not stored here.
				LoaderService.getInstance().download(context);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the main thread. The listener is called whether or not the
				// downloads succeeded.
				notifyListener();
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// version light, on ne recharge plus les items menu, collection, ou wheez
	public void checkoutLight() {
		// Refreshes only the bouquet. The menu, wheez and collection are left untouched.
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				BouquetService.getInstance().update();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				notifyListenerLight();
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * True for "production" or "productionFake". A null environment gives false because equals is
	 * called on the literal.
	 */
	public boolean isProduction() {
		return "production".equals(getInstance().getEnvironnement())
				|| "productionFake".equals(getInstance().getEnvironnement());

	}

	/**
	 * Creates an empty map on first use, so callers always get a map they can change, never null.
	 */
	public Map<Integer, WzElement> getWzElements() {
		// pour eviter un NPE sur wz
		if (wzElements == null) {
			wzElements = new HashMap<>();
		}
		return wzElements;
	}

	/**
	 * Builds a sentence from the chosen steps. Example: step 1 is tiny "Pour", big "Femme"; step 2
	 * is big "Zen"; step 3 is tiny "Avec", big "Budget". The result is "Pour femme, d'humeur zen
	 * et avec budget", with " et..." added if the last step has a non-empty idStep. The method
	 * returns null when there are no steps.
	 */
	public String getWheezLabel() {
		String label;
		if (getWzElements().isEmpty()) {
			label = null;
		} else {
			StringBuilder sb = new StringBuilder();
			boolean hasMoreStep = false;
			// Reads the field directly because the getWzElements() call above has already made it
			// non-null.
			for (int i = 1; i <= wzElements.size(); i++) {
				WzElement zeElement = wzElements.get(i);
				switch (i) {
				case 1:
					sb.append(zeElement.getTinyText().toLowerCase()).append(" ")
							.append(zeElement.getBigText().toLowerCase());
					break;
				case 2:
					sb.append(", d'humeur").append(" ")
							.append(zeElement.getBigText().toLowerCase());
					break;
				default:
					sb.append(" et ")
							.append(zeElement.getTinyText().toLowerCase())
							.append(" ")
							.append(zeElement.getBigText().toLowerCase());
					break;
				}
				// This flag is overwritten on every pass, so only the last step's idStep decides
				// whether " et..." is added.
				if (!TextUtils.isEmpty(zeElement.getIdStep())) {
					hasMoreStep = true;
				} else {
					hasMoreStep = false;
				}
			}
			if (hasMoreStep) {
				sb.append(" et...");
			}
			// correction premiere lettre
			if (sb.length() > 0) {
				// Capitalises only the first character of the whole label.
				sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
			}
			label = sb.toString();
		}
		return label;
	}

	/**
	 * Construction des dimensions pour de la recherche.
	 * 
	 * @return Chaîne de caractères concaténant toutes les dimensions pour la
	 *         recherche
	 */
	public String getDimensions() {
		// Joins every non-empty dimension with single spaces and trims the trailing space, so "a"
		// and "b" give "a b" and no steps give "". The order follows the HashMap's iteration
		// order, not a guaranteed step order.
		if (wzElements == null) {
			wzElements = new HashMap<>();
		}
		StringBuilder sb = new StringBuilder();
		for (WzElement zeElement : wzElements.values()) {
			if (!TextUtils.isEmpty(zeElement.getDimension())) {
				sb.append(zeElement.getDimension()).append(" ");
			}
		}
		return sb.toString().trim();
	}

	public static boolean needToReloadData() {
		// True while any one of the five sources has not yet been loaded from the web.
		boolean needToLoad = !MENU_FROM_WEB || !UNIVERS_FROM_WEB || !WHEEZ_FROM_WEB
				|| !LOADER_FROM_WEB || !FAQ_FROM_WEB;
		Log.d(TAG, "(!MENU_FROM_WEB || !UNIVERS_FROM_WEB || !WHEEZ_FROM_WEB || !WebService3S.LOADER_FROM_WEB || !WebService3S.FAQ_FROM_WEB) = " + needToLoad);
		return needToLoad;
	}

	/**
	 * Keeps only the steps whose key is below countNbStep. Example: with keys 1 to 4 and
	 * countNbStep 3, keys 3 and 4 are removed and keys 1 and 2 are kept. With a value of 1 or less
	 * the map is emptied. Keys are collected first and removed afterwards because removing while
	 * iterating entrySet would throw ConcurrentModificationException.
	 */
	public void clearWzElements(int countNbStep) {
		if (countNbStep <= 1) {
			getWzElements().clear();
		}
		List<Integer> keyToDelete = new ArrayList<>();
		for (Map.Entry<Integer, WzElement> entry : getWzElements().entrySet()) {
			if (entry.getKey() >= countNbStep) {
				keyToDelete.add(entry.getKey());
			}
		}
		for (Integer indice : keyToDelete) {
			getWzElements().remove(indice);
		}
	}

	/**
	 * Collects the configuration, with SD image definition and TABLET device as defaults. build()
	 * writes the values into the singleton and returns it, so the builder creates no new instance.
	 */
	public static class WebService3SBuilder {
		private String environnement;
		private boolean debug;
		private String versionName;
		private int versionCode;
		private String buildDate;
		private Point screenSize;
		private String userAgentAndroid;
		private ImageDefinition imageDefinition = ImageDefinition.SD;
		private DeviceType device = DeviceType.TABLET;
		private String urlBaseMedia;
		private String urlFilename;
		private String collectionsFileName;
		private String menuFileName;
		private String wheezFileName;

		public WebService3SBuilder setEnvironnement(String environnement) {
			this.environnement = environnement;
			return this;
		}

		public WebService3SBuilder setDebug(boolean debug) {
			this.debug = debug;
			return this;
		}

		public WebService3SBuilder setUrlBaseMedia(String urlBaseMedia) {
			this.urlBaseMedia = urlBaseMedia;
			return this;
		}

		public WebService3SBuilder setUrlFilename(String urlFilename) {
			this.urlFilename = urlFilename;
			return this;
		}

		public WebService3SBuilder setCollectionsFileName(
				String collectionsFileName) {
			this.collectionsFileName = collectionsFileName;
			return this;
		}

		public WebService3SBuilder setMenuFileName(String menuFileName) {
			this.menuFileName = menuFileName;
			return this;
		}

		public WebService3SBuilder setWheezFileName(String wheezFileName) {
			this.wheezFileName = wheezFileName;
			return this;
		}

		public WebService3SBuilder setUserAgentAndroid(String userAgentAndroid) {
			this.userAgentAndroid = userAgentAndroid;
			return this;
		}

		public WebService3SBuilder setVersionName(String versionName) {
			this.versionName = versionName;
			return this;
		}

		public WebService3SBuilder setVersionCode(int versionCode) {
			this.versionCode = versionCode;
			return this;
		}

		public WebService3SBuilder setBuildDate(String buildDate) {
			this.buildDate = buildDate;
			return this;
		}

		public WebService3SBuilder setScreenSize(Point screenSize) {
			this.screenSize = screenSize;
			return this;
		}

		public WebService3SBuilder setImageDefinition(
				ImageDefinition globalImageDefinition) {
			this.imageDefinition = globalImageDefinition;
			return this;
		}

		public WebService3SBuilder setDevice(DeviceType device) {
			this.device = device;
			return this;
		}

		public WebService3S build() {
			getInstance().initialise(environnement, debug, versionName,
					versionCode, buildDate, screenSize, userAgentAndroid,
					device, imageDefinition, urlBaseMedia, urlFilename,
					collectionsFileName, menuFileName, wheezFileName);
			return getInstance();
		}
	}

	/**
	 * Does nothing when no listener has been registered.
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.finishedUpdate();
		}
	}

	// version light, on ne recharge plus les items menu, univers, ou wheez
	private void notifyListenerLight() {
		if (listenerForCheckoutLight != null) {
			listenerForCheckoutLight.finishedUpdate();
		}
	}

	public List<Faq> getFaqs() {
		return faqs;
	}

	public void setFaqs(List<Faq> faqs) {
		this.faqs = faqs;
	}

	public AnimationLoader getAnimationLoader() {
		return animationLoader;
	}

	public void setAnimationLoader(AnimationLoader animationLoader) {
		this.animationLoader = animationLoader;
	}

	/**
	 * Clears magScan so that only the latest scan of either kind is kept.
	 */
	public void setStreetScan(StreetScan streetScan) {
		magScan = null;
		this.streetScan = streetScan;
	}

	/**
	 * Clears streetScan so that only the latest scan of either kind is kept.
	 */
	public void setMagScan(MagScan magScan) {
		streetScan = null;
		this.magScan = magScan;
	}


}
