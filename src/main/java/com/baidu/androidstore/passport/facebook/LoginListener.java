/*
 * Receives the login outcome, or the user's cancellation.
 */
package com.baidu.androidstore.passport.facebook;

public interface LoginListener {
    public void onResult(boolean result, String msg);

    public void onCancel();

}
