package com.baidu.androidstore.webview.jsrequest;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.UrlModifier;

import org.json.JSONObject;

import java.util.List;

/**
 * One ajaxProxy request of a web page, run by the app's HTTP stack; the store's common headers go
 * only to the store's own hosts (UrlModifier.isAppUrl). The page's arguments are: the name of its
 * JavaScript callback, the URL (which is also the request's key), and an optional body that makes
 * the request a POST. When the response arrives the callback is run in the page with the
 * response text, or with null on failure.
 */
public class JsRequestTask extends JsonHttpTask implements TaskCallback {

    private final JsCallback callback;
    private String function;
    private String requestUrl;
    private String body;
    private String response;

    public JsRequestTask(Context context, JsCallback callback) {
        super(context);
        this.callback = callback;
        setListener(this);
        setHandler(new Handler(Looper.getMainLooper()));
    }

    /**
     * Reads the page's arguments and starts the request.
     */
    public void parseArgs(List<String> args) {
        function = args.get(0);
        requestUrl = args.size() > 1 ? args.get(1) : null;
        body = args.size() > 2 ? args.get(2) : null;
        HttpTaskManager.getInstance().execute(this);
    }

    @Override
    protected void onSetup() {
        setUrl(requestUrl);
        Uri uri = Uri.parse(requestUrl);
        if (UrlModifier.isAppUrl(uri.getScheme() + "://" + uri.getHost())) {
            ObtainDataUtils.addCommonHeaders(getContext(), this);
        }
        if (body != null) {
            setMethod(HttpMethod.METHOD_POST);
            setContent(body.getBytes());
        } else {
            setMethod(HttpMethod.METHOD_GET);
        }
    }

    @Override
    protected boolean parseResult(String content, boolean cached) {
        response = content;
        return content != null;
    }

    @Override
    public void onSuccess(int taskId) {
        callback.runScript(requestUrl, function + "(" + JSONObject.quote(response) + ")");
    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        callback.runScript(requestUrl, function + "(null)");
    }

    /**
     * Stops the request; its callback is no longer run.
     */
    public void cancelRequest() {
        cancel();
    }
}
