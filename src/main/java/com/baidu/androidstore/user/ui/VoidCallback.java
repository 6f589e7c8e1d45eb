/*
 * Single no-argument callback; ScoreWebViewController implements it for invite flow.
 */
package com.baidu.androidstore.user.ui;

public interface VoidCallback {

    void onTriggered();

}
