package com.squareup.picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods for Picasso-managed caches
 *
 */
public class PicassoTools {
	
	/**
	 * These static lists live as long as the class and nothing here empties them, so a URL added
	 * twice is fetched twice on every refresh.
	 */
	private static List<String> collectionUrls = new ArrayList<String>();
	private static List<String> wheezUrls = new ArrayList<String>();
	private static List<String> menuUrls = new ArrayList<String>();
	private static List<String> loaderUrls = new ArrayList<String>();

	/** Clears the memory cache used by Picasso */
	public static void clearCache(Picasso mPicasso) {
		// Reading cache directly relies on this class sitting in the com.squareup.picasso package.
		mPicasso.cache.clear();
	}

	/** Clears the memory cache and fetches the collection pictures again, bypassing the caches */
	public static void clearCacheFromCollection(Picasso mPicasso) {
		// This clears the entire memory cache, not only the collection entries. With no URLs
		// registered, clearing is all that happens.
		mPicasso.cache.clear();
		for(String url : collectionUrls){
			// NO_CACHE on both policies skips any cached copy, so each URL is requested from the
			// network again.
			mPicasso.load(url)
			.networkPolicy(NetworkPolicy.NO_CACHE)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.fetch();
		}
	}
	
	/** Clears the memory cache and fetches the wheez pictures again, bypassing the caches */
	public static void clearCacheFromWheez(Picasso mPicasso) {
		mPicasso.cache.clear();
		for(String url : wheezUrls){
			mPicasso.load(url)
			.networkPolicy(NetworkPolicy.NO_CACHE)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.fetch();
		}
	}
	
	/** Clears the memory cache and fetches the menu pictures again, bypassing the caches */
	public static void clearCacheFromMenu(Picasso mPicasso) {
		mPicasso.cache.clear();
		for(String url : menuUrls){
			mPicasso.load(url)
			.networkPolicy(NetworkPolicy.NO_CACHE)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.fetch();
		}
	}
	
	/** Clears the memory cache and fetches the loader pictures again, bypassing the caches */
	public static void clearCacheFromLoader(Picasso mPicasso) {
		mPicasso.cache.clear();
		for(String url : loaderUrls){
			mPicasso.load(url)
			.networkPolicy(NetworkPolicy.NO_CACHE)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.fetch();
		}
	}
	
	public static void addCollectionUrl(String url){
		collectionUrls.add(url);
	}
	
	public static void addWheezUrl(String url){
		wheezUrls.add(url);
	}
	
	public static void addMenuUrl(String url){
		menuUrls.add(url);
	}

	public static void addLoaderUrl(String url){
		loaderUrls.add(url);
	}
}
