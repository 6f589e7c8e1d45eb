/*
 * Resolves a YouTube link in stages. getVideoId takes the id from the link, a background thread
 * fetches the video-info answer for it, and parseStreams turns that answer's stream map into
 * YoutubeStream objects before the result is posted to the main thread. buildPlayUrl then picks
 * one stream's url. The class is a lazily created singleton whose only state is a main-thread
 * Handler.
 */
package com.baidu.androidstore.player.youtube;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a YouTube page URL to playable streams: it asks the video-info service for the video's
 * id and reads the stream map of its answer (comma-separated, form-encoded entries with url, itag
 * and type). The answer goes to the callback on the main thread.
 */
public class YoutubeParser {

    private static final String TAG = "YoutubeParser";

    private static final String INFO_URL = "http://www.youtube.com/get_video_info?video_id=";

    private static YoutubeParser instance;

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls parse.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized YoutubeParser getInstance() {
        if (instance == null) {
            instance = new YoutubeParser();
        }
        return instance;
    }

    public static boolean isYoutubeUrl(String url) {
        return !TextUtils.isEmpty(getVideoId(url));
    }

    /**
     * The id of youtube.com/watch?v=ID, youtube.com/embed/ID and youtu.be/ID links, else null.
     */
    static String getVideoId(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase();
        // Subdomains match too; for example, youtu.be/abc gives abc.
        if (host.endsWith("youtu.be")) {
            return uri.getLastPathSegment();
        }
        if (host.endsWith("youtube.com")) {
            // watch?v=ID takes priority. The embed path is read only when v is missing or empty,
            // and only with exactly two segments; for example, /embed/abc gives abc.
            String id = uri.getQueryParameter("v");
            List<String> segments = uri.getPathSegments();
            if (TextUtils.isEmpty(id) && segments.size() == 2 && "embed".equals(segments.get(0))) {
                id = segments.get(1);
            }
            return id;
        }
        return null;
    }

    /**
     * The url of the first mp4 stream, else of the first stream; "" when there is none.
     */
    public static String buildPlayUrl(List<YoutubeStream> streams) {
        if (streams == null || streams.isEmpty()) {
            return "";
        }
        for (YoutubeStream stream : streams) {
            // Streams with a null type are skipped. For example, webm followed by mp4 returns the
            // second stream's url.
            if (stream.type != null && stream.type.startsWith("video/mp4")) {
                return stream.url;
            }
        }
        return streams.get(0).url;
    }

    static List<YoutubeStream> parseStreams(String videoInfo) {
        List<YoutubeStream> streams = new ArrayList<YoutubeStream>();
        // The leading ? makes Uri read the whole answer as a query, which decodes the map's value
        // once. Each entry is then decoded again below.
        String map = Uri.parse("?" + videoInfo).getQueryParameter("url_encoded_fmt_stream_map");
        if (TextUtils.isEmpty(map)) {
            return streams;
        }
        for (String entry : map.split(",")) {
            Uri fields = Uri.parse("?" + entry);
            YoutubeStream stream = new YoutubeStream();
            stream.url = fields.getQueryParameter("url");
            stream.type = fields.getQueryParameter("type");
            try {
                // A missing or non-numeric itag becomes 0 instead of dropping the entry, because
                // parseInt throws NumberFormatException for null too.
                stream.itag = Integer.parseInt(fields.getQueryParameter("itag"));
            } catch (NumberFormatException e) {
                stream.itag = 0;
            }
            // Entries without a url are dropped, so the list can be empty even when the map was
            // not.
            if (!TextUtils.isEmpty(stream.url)) {
                streams.add(stream);
            }
        }
        return streams;
    }

    public void parse(final String url, final YoutubeParseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<YoutubeStream> streams = null;
                try {
                    // Any failure, network or parse, leaves streams null; it is logged and
                    // reported as an unsuccessful parse.
                    streams = parseStreams(fetch(INFO_URL + getVideoId(url)));
                } catch (Exception e) {
                    Logger.e(TAG, "parse failed: " + url, e);
                }
                final List<YoutubeStream> result = streams;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // success is false for both null and an empty list, and result may be
                        // null.
                        callback.onParsed(result != null && !result.isEmpty(), result);
                    }
                });
            }
        }, TAG).start();
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // 8 s to connect and 12 s per read; a timeout throws and is caught in parse.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(12000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs whether the read succeeded or threw.
            connection.disconnect();
        }
    }
}
