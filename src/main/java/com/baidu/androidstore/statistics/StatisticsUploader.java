/*
 * Posts a statistics file's content to a URL on a background thread and reports the outcome
 * through an UploadCallback. upload reads the content, then postRequest sends it as a POST body,
 * gzip-compressed by default. On an HTTP 200 reply, readResponse reads the body, unzipping it when
 * the reply says gzip, and parseResult decides success from its JSON. Any exception along the way
 * ends in a failure result rather than reaching the caller.
 */
package com.baidu.androidstore.statistics;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUploader {

    /**
     * One worker thread is shared by every uploader instance, so uploads run one at a time in the
     * order they were submitted.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    protected final String retCodeKey = "retCode";
    protected final String retMsgKey = "retMsg";
    protected final String dataKey = "data";
    UploadCallback mCallback;
    /**
     * Read in postRequest on the worker thread for each upload, so a change affects only posts
     * that have not yet started.
     */
    private boolean mGzipEnabled = true;

    public StatisticsUploader(UploadCallback callback) {
        mCallback = callback;
    }

    private String readResponse(HttpURLConnection conn) {
        InputStream in = null;
        DataInputStream dis = null;
        GZIPInputStream gzis = null;
        String resp = null;
        try {
            in = conn.getInputStream();
            if (in != null) {
                boolean gzip = false;
                String encoding = conn.getHeaderField("Content-Encoding");
                // Any Content-Encoding value containing gzip selects the decompressing stream;
                // otherwise the raw stream is read as is.
                if (encoding != null && encoding.contains("gzip")) {
                    gzip = true;
                }
                if (gzip) {
                    gzis = new GZIPInputStream(in);
                } else {
                    dis = new DataInputStream(in);
                }
                if (gzis != null) {
                    resp = DeviceUtils.readStreamToString(gzis);
                } else {
                    resp = DeviceUtils.readStreamToString(dis);
                }
            }
        } catch (IOException ioe) {
            // A null result from a read error is later treated by parseResult as a failed upload.
            resp = null;
        } finally {
            if (gzis != null) {
                try {
                    gzis.close();
                } catch (IOException e) {
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return resp;
    }

    private void writeBody(HttpURLConnection conn, String postBody) throws IOException {
        DataOutputStream dos = null;
        InputStream input = null;
        try {
            dos = new DataOutputStream(conn.getOutputStream());
            input = new ByteArrayInputStream(postBody.getBytes());
            // Copies the body in 1024-byte pieces; a 2500-byte body goes out as writes of 1024,
            // 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int readLen = -1;
            while ((readLen = input.read(buffer)) != -1) {
                dos.write(buffer, 0, readLen);
            }
            dos.flush();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean parseResult(String resp) {
        boolean ok = false;
        // Success needs a non-empty reply whose JSON holds an integer retCode of 0: {"retCode":0}
        // gives true and {"retCode":1} gives false, while text that is not JSON or lacks retCode
        // throws JSONException and gives false.
        if (resp != null && resp.length() > 0) {
            Logger.log("StatisticsUploader", resp);
            try {
                JSONObject json = new JSONObject(resp);
                int ret = json.getInt(retCodeKey);
                if (ret == 0) {
                    ok = true;
                }
            } catch (JSONException e) {
                Log.e("parseResult_Exception", e.getMessage());
            }
        }
        return ok;
    }

    private boolean postRequest(String url_string, String postBody) {
        HttpURLConnection conn = null;
        boolean ok = false;
        try {
            conn = openConnection(url_string);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // Both the connect and the read wait are capped at 30 seconds, so a stalled server
            // ends as a caught exception and a failed upload.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (mGzipEnabled) {
                // The header tells the server the request body is gzip-compressed, matching what
                // writeGzipBody sends.
                conn.addRequestProperty("Content-Encoding", "gzip");
                writeGzipBody(conn, postBody);
            } else {
                writeBody(conn, postBody);
            }
            int respCode = conn.getResponseCode();
            // Any status other than 200 leaves ok false without reading the body.
            if (respCode == HttpURLConnection.HTTP_OK) {
                String resp = readResponse(conn);
                ok = parseResult(resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on success and failure alike, releasing the connection.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ok;
    }

    private HttpURLConnection openConnection(String url_string) throws IOException {
        URL url = new URL(url_string);
        return (HttpURLConnection) url.openConnection();
    }

    private void writeGzipBody(HttpURLConnection conn, String postBody) throws IOException {
        DataOutputStream dos = null;
        GZIPOutputStream gzipOut = null;
        InputStream in = null;
        try {
            dos = new DataOutputStream(conn.getOutputStream());
            gzipOut = new GZIPOutputStream(dos);
            in = new ByteArrayInputStream(postBody.getBytes());
            byte[] buffer = new byte[1024];
            int readLen = -1;
            while ((readLen = in.read(buffer)) != -1) {
                gzipOut.write(buffer, 0, readLen);
            }
            // finish writes the gzip trailer before the stream closes; closing gzipOut then also
            // closes the wrapped connection stream.
            gzipOut.flush();
            gzipOut.finish();
        } finally {
            if (gzipOut != null) {
                try {
                    gzipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void upload(final String url, final StatisticsFile file) {
        sExecutor.execute(new Runnable() {
            public void run() {
                // getContent runs on the worker thread, keeping its work off the caller's thread;
                // empty or null content skips the network call and reports onNoData, and a null
                // callback means no outcome is reported.
                String content = file.getContent();
                if (TextUtils.isEmpty(content)) {
                    if (mCallback != null) {
                        mCallback.onNoData();
                    }
                } else if (postRequest(url, content)) {
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onFailure();
                    }
                }
            }
        });
    }

    public void setGzipEnabled(boolean enabled) {
        mGzipEnabled = enabled;
    }
}
