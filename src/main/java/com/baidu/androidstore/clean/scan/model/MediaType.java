/*
 * Maps a file path to a media type flag by the prefix of its MIME type, and lists the flags in
 * ascending order.
 */
package com.baidu.androidstore.clean.scan.model;

import com.baidu.androidstore.clean.cache.FileTypeUtils;

// Type flags: audio = 1, video = 2, image = 4.
public class MediaType {
    public static int typeOf(String path) {
        // Stays 0 when the MIME type starts with none of image, video or audio.
        int type = 0;
        String mime = FileTypeUtils.getMimeType(path);
        if (mime.startsWith("image")) { // 图片
            type = 4;
        } else if (mime.startsWith("video")) { // 视频
            type = 2;
        } else if (mime.startsWith("audio")) {
            type = 1;
        }
        return type;
    }

    public static final int[] typeFlags() {
        // A new array on each call, so a caller that changes it affects no one else.
        return new int[] {
                1,
                2,
                4
        };
    }
}
