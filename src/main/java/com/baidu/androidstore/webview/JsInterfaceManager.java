package com.baidu.androidstore.webview;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.baidu.androidstore.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page-to-app bridge. Objects are registered under a name; a page calls one of their
 * {@link JsMethod} methods through window.prompt with a JSON message
 * {"obj": name, "func": method, "args": [strings]}, and the prompt returns the method's result.
 * Only methods marked {@link JsMethod} that take a List of strings can be called.
 */
public class JsInterfaceManager {
    private static final String TAG = "JsInterfaceManager";

    private final Map<String, Object> objects = new HashMap<String, Object>();

    public void addObject(String name, Object object) {
        objects.put(name, object);
    }

    public void handlePrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        try {
            JSONObject call = new JSONObject(message);
            Object target = objects.get(call.optString("obj"));
            if (target == null) {
                result.confirm("no object");
                return;
            }
            List<String> args = new ArrayList<String>();
            JSONArray array = call.optJSONArray("args");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    args.add(array.optString(i));
                }
            }
            Method method = target.getClass().getMethod(call.optString("func"), List.class);
            if (!method.isAnnotationPresent(JsMethod.class)) {
                result.confirm("no method");
                return;
            }
            Object value = method.invoke(target, args);
            result.confirm(value == null ? "" : value.toString());
        } catch (NoSuchMethodException e) {
            result.confirm("no method");
        } catch (Exception e) {
            Logger.w(TAG, "prompt failed: " + e);
            result.cancel();
        }
    }
}
