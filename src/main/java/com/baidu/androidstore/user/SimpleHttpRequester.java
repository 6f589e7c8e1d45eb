/*
 * Sends one GET or POST request, signs it with random-key and timestamp headers, parses a JSON
 * reply made of retCode, retMsg and data, and reports the outcome to a RequestCallback. Each send
 * method resets the result fields and builds an anonymous JsonHttpTask. Its onSetup adds the
 * headers and signature, and its parseResult fills those fields. The method then registers this
 * object as the task listener. onSuccess and onFailed hand the raw response to the callback,
 * either directly or posted to the main looper, as setDirectCallback decides. The result fields
 * are shared by all requests on one instance, so each new send overwrites the previous outcome.
 */
package com.baidu.androidstore.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.RequestUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleHttpRequester implements TaskCallback, UserRequest {

    /**
     * Used only when directCallback is false, to post the result callback onto the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // request params
    private boolean directCallback = true;
    private String url;
    private Map<String, String> headers;
    private String content;
    /**
     * Set by each send method and read later by onSuccess and onFailed; the send methods throw
     * before starting a task if it is null.
     */
    RequestCallback callback;

    /**
     * Holds the latest task; onSetup in sendRequestWithBody reads this field to attach the body.
     */
    JsonHttpTask httpTask;

    // response results
    String response;
    /**
     * Filled when data is a JSON object; with retCode 0 a JSON array goes to dataArray instead, so
     * at most one of the two is set per parse.
     */
    JSONObject data;
    JSONArray dataArray;
    /**
     * Stays 0 when the reply is empty or parsing fails before retCode is read, the same value as
     * success, so getStatus alone cannot tell those cases apart; the boolean passed to onResult
     * can.
     */
    int retCode;
    String retMsg;

    @Override
    public int getStatus() {
        return retCode;
    }

    /**
     * Rejects an empty URL or a null callback with NullPointerException before touching any state.
     * It then clears the previous results so the getters never show an earlier request's outcome.
     */
    @Override
    public void sendRequest(final Context context, String url,
            final Map<String, String> headers, RequestCallback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url is null");
        }
        if (callback == null) {
            throw new NullPointerException("ResponseCallBack is null");
        }
        this.url = url;
        this.headers = headers;
        this.content = "";
        this.callback = callback;
        this.response = null;
        this.data = null;
        this.dataArray = null;
        this.retCode = 0;
        this.retMsg = null;

        // The task's onSetup and parseResult close over this call's arguments; no body is set
        // here.
        httpTask = new JsonHttpTask(context) {
            @Override
            protected void onSetup() {
                setUrl(url);
                addHeader("Accept-Encoding", "gzip");
                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        addHeader(entry.getKey(), entry.getValue());
                    }
                }
                // Common headers are added before the signature is computed, so getHeaders()
                // includes them in the signed header string; the three log-* headers added
                // afterwards are not part of it.
                ObtainDataUtils.addCommonHeaders(context, this);
                String rkey = RequestUtils.randomString();
                String ctime = RequestUtils.timestamp();
                // This path signs the URL query string, whereas the body request signs its
                // content.
                String signature = RequestUtils.sign(rkey, ctime,
                        RequestUtils.buildHeader(context, getHeaders()),
                        RequestUtils.getUrlQuery(getUrl()));
                addHeader("log-rkey", rkey);
                addHeader("log-ctime", ctime);
                addHeader("log-signature", signature);
            }

            @Override
            protected boolean parseResult(String result, boolean isDataPart) {
                Logger.debug("SimpleHttpRequester", "parseResult:" + result);
                // An empty reply counts as failure and leaves response as an empty string rather
                // than null.
                if (TextUtils.isEmpty(result)) {
                    response = "";
                    return false;
                } else {
                    response = result;
                    try {
                        boolean isTrue = false;
                        JSONObject retObj = new JSONObject(result);
                        // getInt and getString throw JSONException when a field is missing, which
                        // lands in the catch and returns false; a value read before that point
                        // keeps what it was set to.
                        retCode = retObj.getInt("retCode");
                        retMsg = retObj.getString("retMsg");
                        if (retCode == 0) {
                            // opt returns null when data is absent, so retCode 0 without data
                            // still succeeds, with both data and dataArray null.
                            Object obj = retObj.opt("data");
                            if (obj != null) {
                                if (obj instanceof JSONObject) {
                                    data = (JSONObject) obj;
                                } else if (obj instanceof JSONArray) {
                                    dataArray = (JSONArray) obj;
                                }
                            }
                            isTrue = true;
                        } else {
                            // On a non-zero retCode, data must be an object; if it is absent or of
                            // another type, getJSONObject throws and the catch returns false
                            // anyway.
                            data = retObj.getJSONObject("data");
                            isTrue = false;
                        }
                        return isTrue;
                    } catch (JSONException e) {
                        Log.e("parseResult_Exception", e.getMessage());
                        return false;
                    }
                }
            }
        };
        httpTask.setListener(this);
        Logger.debug("SimpleHttpRequester", "get url:" + this.url);
        // directCallback, true by default, selects executeBlocking and direct delivery; false
        // selects execute and delivery through mainHandler.
        if (directCallback) {
            HttpTaskManager.getInstance().executeBlocking(httpTask);
        } else {
            HttpTaskManager.getInstance().execute(httpTask);
        }
    }

    /**
     * Follows the same flow as sendRequest, but as a POST with a form-encoded body. A null content
     * becomes an empty string, and an empty body is still signed but not attached.
     */
    @Override
    public void sendRequestWithBody(final Context context, String url,
            final Map<String, String> headers, final String content,
            RequestCallback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url is null");
        }
        if (callback == null) {
            throw new NullPointerException("ResponseCallBack is null");
        }
        this.url = url;
        this.headers = headers;
        this.content = content;
        this.callback = callback;
        this.response = null;
        this.data = null;
        this.dataArray = null;
        this.retCode = 0;
        this.retMsg = null;
        if (this.content == null) {
            this.content = "";
        }
        httpTask = new JsonHttpTask(context) {

            @Override
            protected void onSetup() {
                setUrl(url);
                addHeader("Accept-Encoding", "gzip");
                addHeader("Content-Type",
                        "application/x-www-form-urlencoded");
                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        addHeader(entry.getKey(), entry.getValue());
                    }
                }
                ObtainDataUtils.addCommonHeaders(context, this);
                String rkey = RequestUtils.randomString();
                String ctime = RequestUtils.timestamp();
                // The body text is signed in place of the URL query.
                String signature = RequestUtils.sign(rkey, ctime,
                        RequestUtils.buildHeader(context, getHeaders()),
                        content);
                addHeader("log-rkey", rkey);
                addHeader("log-ctime", ctime);
                addHeader("log-signature", signature);
                if (!TextUtils.isEmpty(content)) {
                    Logger.debug("SimpleHttpRequester", "post content:"
                            + content);
                    // getBytes() encodes with the platform default charset.
                    httpTask.setContent(content.getBytes());
                }
            }

            @Override
            protected boolean parseResult(String result, boolean isDataPart) {
                Logger.debug("SimpleHttpRequester", "parseResult:" + result);
                if (TextUtils.isEmpty(result)) {
                    response = "";
                    return false;
                } else {
                    response = result;
                    try {
                        boolean isTrue = false;
                        JSONObject retObj = new JSONObject(result);
                        retCode = retObj.getInt("retCode");
                        retMsg = retObj.getString("retMsg");
                        if (retCode == 0) {
                            Object obj = retObj.opt("data");
                            if (obj != null) {
                                if (obj instanceof JSONObject) {
                                    data = (JSONObject) obj;
                                } else if (obj instanceof JSONArray) {
                                    dataArray = (JSONArray) obj;
                                }
                            }
                            isTrue = true;
                        } else {
                            data = retObj.getJSONObject("data");
                            isTrue = false;
                        }
                        return isTrue;
                    } catch (JSONException e) {
                        Log.e("parseResult_Exception", e.getMessage());
                        return false;
                    }
                }
            }
        };
        httpTask.setMethod(HttpMethod.METHOD_POST);
        httpTask.setListener(this);
        Logger.debug("SimpleHttpRequester", "post url:" + this.url);
        if (directCallback) {
            HttpTaskManager.getInstance().executeBlocking(httpTask);
        } else {
            HttpTaskManager.getInstance().execute(httpTask);
        }
    }

    /**
     * The flag is read when a request starts and again when its result is delivered, so it should
     * be set before calling a send method.
     */
    public void setDirectCallback(boolean directCallback) {
        this.directCallback = directCallback;
    }

    /**
     * Returns the retMsg of the latest parsed reply, or null if none was read.
     */
    @Override
    public String getName() {
        return retMsg;
    }

    @Override
    public JSONObject getJsonObject() {
        return data;
    }

    @Override
    public JSONArray getJsonArray() {
        return dataArray;
    }

    /**
     * Passes false with the raw response: null if parseResult never ran, empty if the reply was
     * empty. The code argument is only logged.
     */
    @Override
    public void onFailed(int taskId, int code) {
        Logger.debug("SimpleHttpRequester", "onFailed:" + code + " taskId:"
                + taskId);
        if (directCallback) {
            callback.onResult(SimpleHttpRequester.this, false, response);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(SimpleHttpRequester.this, false, response);
                }
            });
        }
    }

    /**
     * Delivers true with the raw JSON text; the parsed parts are read through getJsonObject and
     * getJsonArray. The posted Runnable reads the response field at run time.
     */
    @Override
    public void onSuccess(int taskId) {
        Logger.debug("SimpleHttpRequester", "onSucess taskId:" + taskId);
        if (directCallback) {
            callback.onResult(SimpleHttpRequester.this, true, response);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(SimpleHttpRequester.this, true, response);
                }
            });
        }
    }

}
