/*
 * A Volley GET for the report config, whose URL carries the package name, version name and stored
 * config timestamp, all read once when the request is built. send puts it on one RequestQueue
 * shared by all instances. parseNetworkResponse turns the body into a ConfigParser, and the two
 * delivery methods pass the result or error, along with this request, to the custom listeners. A
 * reply whose errno is not 0 arrives as an error, not a response.
 */
package com.baidu.adsbusiness.tracking;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.baidu.adsbusiness.helper.DeviceUtils;
import com.baidu.adsbusiness.parser.ConfigParser;
import com.baidu.adsbusiness.storage.ConfigPrefs;

import java.nio.charset.StandardCharsets;

/**
 * Fetches the ads-business report config (the tracking addresses) as a Volley request. The app,
 * its version and the timestamp of the stored config go with it, so the server can answer that
 * nothing changed. Its listeners get the request too.
 */
public class ConfigRequest extends Request<ConfigParser> {

    private static final String URL = "http://adsbusiness.example/config/report_list";
    /**
     * Shared by every ConfigRequest and built lazily in send.
     */
    private static RequestQueue queue;

    private final Context context;
    private final Listener<ConfigParser> listener;
    private final ErrorListener errorListener;

    /**
     * Unlike Volley's own listener, it also receives the request, so a caller can tell which
     * request answered.
     */
    public interface Listener<T> {
        void onResponse(Request<?> request, T response);
    }

    public interface ErrorListener {
        void onErrorResponse(Request<?> request, VolleyError error);
    }

    public ConfigRequest(Context context, Listener<ConfigParser> listener, ErrorListener errorListener) {
        // The query values are appended as they are. The timestamp is read here, so a config
        // stored after construction does not change this request.
        super(Method.GET, URL + "?pkg=" + context.getPackageName()
                + "&version=" + DeviceUtils.getVersionName(context)
                + "&timestamp=" + ConfigPrefs.getInstance(context).getTimeStamp(), null);
        // The application context is kept so that the queue built in send does not hold an
        // Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.errorListener = errorListener;
        // With caching off, every send goes to the network.
        setShouldCache(false);
    }

    /** Puts the request on the library's queue. */
    public void send() {
        // The lock only guards creation, so two threads cannot build two queues; add runs outside
        // it.
        synchronized (ConfigRequest.class) {
            if (queue == null) {
                queue = Volley.newRequestQueue(context);
            }
        }
        queue.add(this);
    }

    @Override
    protected Response<ConfigParser> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded as UTF-8 whatever charset the response declares.
            ConfigParser parser = ConfigParser.parse(new String(response.data, StandardCharsets.UTF_8));
            // A non-zero or missing errno leaves config null; it becomes a VolleyError carrying
            // the response, so deliverError reports it.
            if (parser.config == null) {
                return Response.error(new VolleyError(response));
            }
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ConfigParser response) {
        if (listener != null) {
            listener.onResponse(this, response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // This override replaces Volley's delivery, so the null listener given to super is never
        // used; with a null errorListener the error is dropped.
        if (errorListener != null) {
            errorListener.onErrorResponse(this, error);
        }
    }
}
