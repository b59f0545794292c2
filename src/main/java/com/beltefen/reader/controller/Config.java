/*
 * Persists string key/value settings as a Java properties file named ConfigRMS.properties inside a
 * directory chosen on first use. One shared instance exists. load reads the file into memory, put
 * and the remove methods change memory only, and save writes everything back.
 */
package com.beltefen.reader.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Config {

	private static Config instance;
	private static String _DB = "ConfigRMS.properties";

	/**
	 * The directory given on the first call wins, and later calls ignore their argument.
	 */
	public static Config getInstance(File myDir) {
		if (instance == null) {
			instance = new Config(myDir);
		}

		return instance;
	}

	public static Config getInstance(String myDir) {
		if (instance == null) {
			if (myDir == null) {
				return (null);
			}
			instance = new Config(new File(myDir));
		}

		return instance;
	}

	private Properties rs;
	private File dir;
	String dbFile;

	private Config(File myDir) {
		rs = new Properties();
		dir = myDir;
		dbFile = dir.getAbsolutePath() + "/" + _DB;

	}

	public void closeRecStore() throws IOException {
		save();

	}

	public void load() throws FileNotFoundException, IOException {
		File cf = new File(dbFile);
		// A missing file is first created empty, so the first load finds no keys instead of
		// failing.
		if (!cf.exists())
			cf.createNewFile();

		FileInputStream in = new FileInputStream(cf);
		try {
			rs.load(in);
		} finally {
			in.close();
		}
	}

	public void save() throws IOException {
		File cf = new File(dbFile);
		if (!cf.exists())
			cf.createNewFile();

		FileOutputStream out = new FileOutputStream(dbFile);
		try {
			rs.save(out, "Saved by Sample Reader app");
		} finally {
			out.close();
		}
	}

	public String getValue(String key) {

		return (rs.getProperty(key));

	}

	public void put(String key, String val) {
		rs.put(key, val);
	}

	public void removeKey(String key) {
		rs.remove(key);

	}

	public void removeAllKey() {
		rs.clear();
	}

}
