/*
 * Keeps a single CacheABFile for the app context under the key "abfile"; the constructor creates
 * it, so the getter returns that instance.
 */
package com.bridador.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Cache {
	private Map<String, Object> entries = new HashMap<String, Object>();
	
	public Cache(Context context) {
		entries.put("abfile", new CacheABFile(context));
	}
	
	public CacheABFile getCacheABFile() {
		if(entries.containsKey("abfile")) {
			return (CacheABFile) entries.get("abfile");
		} else {
			return null;
		}
	}
	
}
