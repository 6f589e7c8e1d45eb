package com.baidu.androidstore.clean.net;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Deletes files and whole directory trees, and closes streams without throwing.
 */
public class FileDeleter {

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Deletes file, and everything below it when it is a directory. For a MediaFile each delete
	 * goes through MediaFile.delete, which takes the media-store route on API level 19. Returns true
	 * when file no longer exists.
	 */
	public static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		file.delete();
		return !file.exists();
	}

	/**
	 * Like delete, but every file and directory is removed through the media store when a plain
	 * delete fails.
	 */
	public static boolean deleteMedia(MediaFile file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteMedia((MediaFile) child);
				}
			}
		}
		return file.deleteWithMediaStore();
	}
}
