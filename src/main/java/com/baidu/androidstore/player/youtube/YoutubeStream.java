package com.baidu.androidstore.player.youtube;

/**
 * One stream of a YouTube video: its format tag, its media type and where to fetch it.
 */
public class YoutubeStream {
    public int itag;
    public String type;
    public String url;
}
