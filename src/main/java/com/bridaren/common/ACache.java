package com.bridaren.common;

import android.content.Context;

import com.bridaren.society.utils.StreamTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small string cache kept as one file per key under the app's cache dir.
 */
public class ACache {
	private File cacheDir;

	private ACache(File dir) {
		cacheDir = dir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	/** A null value leaves the stored entry as it is. */
	public void put(String key, String value) {
		if (value == null)
			return;
		try {
			cacheDir.mkdirs();
			// Written beside the entry and renamed, so a reader never sees half a value.
			File tmp = new File(cacheDir, file(key).getName() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			tmp.renameTo(file(key));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Returns null when the key has never been stored. */
	public String getAsString(String key) {
		File f = file(key);
		if (!f.exists())
			return null;
		try {
			return new String(StreamTool.readInputStream(new FileInputStream(f)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
