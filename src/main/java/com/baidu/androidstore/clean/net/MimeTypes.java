/*
 * Looks up a MIME type from a file name's extension through a lazily kept singleton. getExtension
 * returns the extension including its dot. getMimeType lowercases it, checks the local map, and
 * then asks the platform MimeTypeMap, returning "" when nothing is known.
 */
package com.baidu.androidstore.clean.net;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	private static MimeTypes INSTANCE = new MimeTypes();

	public static synchronized MimeTypes getInstance() {
		
		if (INSTANCE == null) {
			INSTANCE = new MimeTypes();
		}
        
		return INSTANCE;
	}

	/**
	 * Everything from the last dot onward is returned: "a.tar.gz" gives ".gz", "name" gives "",
	 * and "dir.v2/file" gives ".v2/file".
	 */
	public static String getExtension(String filename) {
		if (filename == null)
			return null;
		int extensionPosition = filename.lastIndexOf(".");
		return extensionPosition >= 0 ? filename.substring(extensionPosition) : "";
	}

	/**
	 * init creates this map empty and nothing else writes to it, so lookups fall through to
	 * MimeTypeMap.
	 */
	private Map<String, String> mimeMap;

	private MimeTypes() {
		init();
	}

	private void init() {
		mimeMap = new HashMap<String, String>();
	}

	public String getMimeType(String filename) {
		String ext = getExtension(filename);
		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
			String mime;
			if (mimeMap.containsKey(ext)) {
				mime = mimeMap.get(ext);
			} else {
				// The leading dot is stripped because MimeTypeMap expects a bare extension such as
				// "png".
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
				mime = mime == null ? "" : mime;
			}
			return mime;
		}
		return "";
	}
}
