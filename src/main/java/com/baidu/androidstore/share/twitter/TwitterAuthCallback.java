/*
 * Receives the result of fetching a request token, with a reason on failure.
 */
package com.baidu.androidstore.share.twitter;

public interface TwitterAuthCallback {
	public void onAuthResult(boolean result, String message);
}
