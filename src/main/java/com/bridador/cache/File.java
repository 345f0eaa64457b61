/*
 * Wraps one file in the app's private storage, addressed by name through the Context, with
 * whole-text write, append, read and delete. Every method opens and closes its own streams, so no
 * state is held besides the name and the context.
 */
package com.bridador.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class File {
	private String name;
	private Context context;

	public File(Context context, String file) {
		this.name = file;
		this.context = context;
	}

	/**
	 * MODE_PRIVATE truncates any existing content, so this replaces the whole file.
	 */
	public void write(String fileSave) throws IOException {
		FileOutputStream fOut = context.openFileOutput(name, Context.MODE_PRIVATE);
		BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(fOut));

		osw.write(fileSave);
		osw.flush();
		osw.close();
		fOut.close();
	}
	
	public void writeAppend(String fileSave) throws IOException {

		FileOutputStream fOut = context.openFileOutput(name, Context.MODE_APPEND);
		BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(fOut));

		osw.append(fileSave);
		osw.flush();
		osw.close();
		fOut.close();
	}
	
	/**
	 * readLine drops line terminators, so "a\nb" comes back as "ab"; readToArray keeps the lines
	 * apart. A missing file throws FileNotFoundException.
	 */
	public String read() throws IOException {
		FileInputStream fIn = context.openFileInput(name);
		BufferedReader	bIn = new BufferedReader(new InputStreamReader(fIn));

		String line = "";

		StringBuilder content = new StringBuilder();

		while ((line = bIn.readLine()) != null) {
			content.append(line);
		}

		bIn.close();
		fIn.close();
		
		return content.toString();
	}
	

	public String[] readToArray() throws IOException {
		FileInputStream fIn = context.openFileInput(name);
		BufferedReader  bIn = new BufferedReader(new InputStreamReader(fIn));
		
		List<String> list = new ArrayList<String>();

		String line = "";
		
		while ((line = bIn.readLine()) != null) {
			list.add(line);				
		}
		
		bIn.close();
		fIn.close();
		
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Leaves an empty file in place, unlike delete, which removes it.
	 */
	public void clear() throws IOException {
		write("");
	}	

	public void delete() {
		context.deleteFile(name);
	}	
}
