/*
 * Receives whether the access-token step succeeded, called from inside doInBackground.
 */
package com.baidu.androidstore.share.twitter;

public interface TwitterTokenCallback {
	public void onAccessTokenResult(boolean result);
}
