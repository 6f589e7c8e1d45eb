package com.baidu.androidstore.downloads.provider;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Chooses the file a download is written to and checks a stored one before resuming.
 */
class DestinationFileHelper {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * The hint names the file in the download folder; without one the last segment of the URL or
     * Content-Location does. An APK gets the ".apk" extension. Throws 198 when the known length
     * does not fit.
     */
    static String generateDestinationPath(Context context, String uri, String hint,
            String contentDisposition, String contentLocation, String mimeType, int destination,
            long contentLength, int allowedNetworks, boolean isVisible,
            DownloadStorageManager storageManager) throws DownloadException {
        File dir = storageManager.getDownloadDataDir();
        String name = hint;
        if (TextUtils.isEmpty(name)) {
            name = lastSegment(contentLocation);
        }
        if (TextUtils.isEmpty(name)) {
            name = lastSegment(uri);
        }
        if (TextUtils.isEmpty(name)) {
            name = "download";
        }
        name = name.replace('/', '_');
        if (APK_MIME.equals(mimeType) && !name.endsWith(".apk")) {
            name = name + ".apk";
        }
        if (contentLength > 0 && dir.getUsableSpace() < contentLength) {
            throw new DownloadException(198, "insufficient space for " + contentLength + " bytes",
                    new NonRetryableIOException("insufficient space"));
        }
        return new File(dir, name).getAbsolutePath();
    }

    private static String lastSegment(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * A stored file may be resumed only inside the download or the cache folder.
     */
    static boolean isValidDestination(String filename, File dataDir, File cacheDir) {
        String path = new File(filename).getAbsolutePath();
        return path.startsWith(dataDir.getAbsolutePath() + File.separator)
                || path.startsWith(cacheDir.getAbsolutePath() + File.separator);
    }
}
