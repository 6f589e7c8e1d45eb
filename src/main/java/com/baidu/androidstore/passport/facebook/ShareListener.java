/*
 * Receives whether a post succeeded, with an error message when it failed.
 */
package com.baidu.androidstore.passport.facebook;

public interface ShareListener {
    public void onShared(boolean result, String msg);

}
