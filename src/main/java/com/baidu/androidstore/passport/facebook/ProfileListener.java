/*
 * Receives a parsed user profile, or false and null on failure.
 */
package com.baidu.androidstore.passport.facebook;

public interface ProfileListener {
    public void onProfile(boolean result, FacebookUserProfile profile);
}
