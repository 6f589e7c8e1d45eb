package com.baidu.androidstore.webview.jsrequest;

/**
 * Runs a script in the page: name identifies the request or caller, script is the JavaScript to
 * evaluate.
 */
public interface JsCallback {
    void runScript(String name, String script);
}
