package com.baidu.androidstore.push;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A push message as PushMessageFactory builds it: the fields every type shares (set by the
 * factory from the push's envelope), the parsing of its msgContent, the check whether it may be
 * shown now, and its action. PushHandlerService hands it on in an intent, so it is Serializable.
 */
public abstract class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public int msgId;
    public int msgType;
    /** Network types the message may be shown on, as NetworkUtils flags. */
    public int netType;
    /** Least time between two shown notifications, in ms. */
    public long interval;
    /** Delay after the screen comes on before a queued message runs; negative runs it at once. */
    public long lazyTime;
    /** Expiry time in ms; 0 or less never expires. */
    public long expiresTime;
    /** The push as it came, kept for the queue's file. */
    public String rawJson;
    public long serverTime;
    public long receiveTime;
    public long processTime;

    /** msgContent given as a string holding JSON. */
    public abstract void parseJson(String json) throws JSONException;

    /** msgContent given as an object. */
    public abstract void parseJson(JSONObject content);

    /** Whether the message may be shown now. */
    public abstract boolean isEnabled(Context context);

    /** The message's action: shows its notification or applies its settings. */
    public abstract void handle(Context context);
}
