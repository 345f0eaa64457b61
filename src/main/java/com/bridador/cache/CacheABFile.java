/*
 * Reads and writes one private file named "abfile.cache" through File, logging IO errors instead
 * of throwing them.
 */
package com.bridador.cache;

import android.content.Context;

import com.bridador.Logger;

import java.io.IOException;

public class CacheABFile {

	
	private	File file;
	
	public CacheABFile(Context context) {
		file = new File(context, "abfile.cache");		
	}
	
	public void set(String cacheToSave) {
		try {
			file.write(cacheToSave);
		} catch (IOException e) {
			Logger.e(e.getCause()+": "+e.getMessage());				
		}
	}
	
	public void setAppend (String cacheToSave) {
		try {
			file.writeAppend(cacheToSave);
		} catch (IOException e) {
			Logger.e(e.getCause()+": "+e.getMessage());	
		}
	}
	
	/**
	 * Returns an empty string when reading fails, for example before anything has been written.
	 */
	public String get() {
		String cache = "";
		
		try {
			cache = file.read();
		} catch (IOException e) {
			Logger.e(e.getCause()+": "+e.getMessage());
		}
		
		return cache;
	}
	

	public void delete() {
		file.delete();
	}		
}
