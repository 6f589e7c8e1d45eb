package com.baidu.androidstore.push;

import android.content.Context;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;

import org.json.JSONObject;

/**
 * Reports what became of a push message (its id and the action status: shown, clicked, ...) to
 * the push host. The original's address is not known; this one sits beside ExtPushTagsTask's
 * (push.store.example/push/...). Success is an answer whose errno is 0.
 */
public class PushActiconPoster extends JsonHttpTask {
    private final int msgId;
    private final int status;

    public PushActiconPoster(Context context, int msgId, int status) {
        super(context);
        this.msgId = msgId;
        this.status = status;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        setUrl("http://push.store.example/push/reportAction?msgid=" + msgId + "&action=" + status);
    }

    @Override
    public boolean parseResult(String text, boolean fromCache) {
        try {
            return new JSONObject(text).optInt("errno", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
