package com.baidu.androidstore.player.youtube;

import java.util.List;

/**
 * Hears, on the main thread, the streams a YouTube page resolved to.
 */
public interface YoutubeParseCallback {
    void onParsed(boolean success, List<YoutubeStream> streams);
}
