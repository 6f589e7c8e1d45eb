/*
 * Classifies a file name into a small integer kind from the MIME type that MimeTypes reports for
 * it. getFileType checks the MIME prefix in a fixed order: application, image, video, audio, text.
 * Within application it separates the APK type, a list of Word, Excel and PowerPoint types, and
 * FLAC.
 */
package com.baidu.androidstore.clean.cache;

import android.text.TextUtils;

import com.baidu.androidstore.clean.net.MimeTypes;

public final class FileTypeUtils {
    public static String getMimeType(String fileName) {
        // Delegates to the shared MimeTypes instance.
        return MimeTypes.getInstance().getMimeType(fileName);
    }

    /**
     * Returns 0 when no rule matches; for example "image/png" gives 1, "video/mp4" gives 3 and
     * "text/plain" gives 4.
     */
    public static int getFileType(String fileName) {
        int kind = 0;
        String mime = getMimeType(fileName);
        // A null or empty MIME type skips every check and yields 0.
        if (!TextUtils.isEmpty(mime)) {
            if (mime.startsWith("application")) {
                if ("application/vnd.android.package-archive".equals(mime)) {
                    kind = 5;
                } else if (!"application/msword".equals(mime)
                        && !"application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mime)
                        && !"application/vnd.openxmlformats-officedocument.wordprocessingml.template".equals(mime)
                        && !"application/vnd.ms-excel".equals(mime)
                        && !"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mime)
                        && !"application/vnd.openxmlformats-officedocument.spreadsheetml.template".equals(mime)
                        && !"application/vnd.ms-powerpoint".equals(mime)
                        && !"application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mime)
                        && !"application/vnd.openxmlformats-officedocument.presentationml.template".equals(mime)
                        && !"application/vnd.openxmlformats-officedocument.presentationml.slideshow".equals(mime)) {
                    // Among the other application types only application/x-flac is mapped, to the
                    // same 2 as audio; for example "application/pdf" stays 0.
                    if ("application/x-flac".equals(mime)) {
                        kind = 2;
                    }
                } else {
                    // The listed Word, Excel and PowerPoint types share 4 with text types.
                    kind = 4;
                }
            } else if (mime.startsWith("image")) {
                kind = 1;
            } else if (mime.startsWith("video")) {
                kind = 3;
            } else if (mime.startsWith("audio")) {
                kind = 2;
            } else if (mime.startsWith("text")) {
                kind = 4;
            }
        }

        return kind;
    }
}
