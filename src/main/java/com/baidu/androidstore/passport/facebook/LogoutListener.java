/*
 * Signals that a logout attempt has finished, whatever its outcome.
 */
package com.baidu.androidstore.passport.facebook;

public interface LogoutListener {
    public void onDone();

}
