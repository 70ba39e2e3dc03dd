package com.velritor.locbest.utils;

import android.content.Context;
import android.os.Environment;

import com.velritor.locbest.LocbestAplication;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Files of the app: the caches (internal and external cache directories) and the SD card.
 */
public class FileUtils {

	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean checkSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Size of all cache files as text: "0B", "512B", "1.50KB", "2.25MB", "1.00GB".
	 */
	public static String getAllcacheFolderSize() {
		long size = 0;
		for (File dir : cacheDirs()) {
			size += sizeOf(dir);
		}
		return formatSize(size);
	}

	/**
	 * Deletes everything inside the cache directories; the directories stay. Throws when a file
	 * cannot be deleted.
	 */
	public static void deleteAllCacheFiles() throws IOException {
		for (File dir : cacheDirs()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
	}

	private static File[] cacheDirs() {
		Context context = LocbestAplication.getContext();
		File external = checkSDcard() ? context.getExternalCacheDir() : null;
		if (external == null) {
			return new File[] { context.getCacheDir() };
		}
		return new File[] { context.getCacheDir(), external };
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static void delete(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		if (!file.delete() && file.exists()) {
			throw new IOException("Cannot delete " + file);
		}
	}

	private static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f%s", value, units[unit]);
	}
}
