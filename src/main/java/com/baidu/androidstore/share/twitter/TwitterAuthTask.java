/*
 * Fetches a Twitter request token in the background, then opens that token's authentication URL in
 * WebViewActivity. The page opens with caching turned off and the share info attached. The outcome
 * goes to the TwitterAuthCallback: true once the page is opened, false when no token was obtained.
 * TwitterShare calls onTimeout when its auth timer fires; it cancels the task and reports failure
 * with the given reason.
 */
package com.baidu.androidstore.share.twitter;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.utils.AsyncWorker;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.webview.WebViewActivity;

import twitter4j.auth.RequestToken;

/**
 * 获取身份认证ID
 */
class TwitterAuthTask extends AsyncWorker<String, String, RequestToken> {
	private static final String TAG = TwitterShare.class.getSimpleName();
	private Context context = null;
	private TwitterAuthCallback callback = null;
	private ShareInfoValues shareInfo = null;

	public TwitterAuthTask(Context context, TwitterAuthCallback callback,
			ShareInfoValues shareInfo) {
		this.context = context;
		this.shareInfo = shareInfo;
		this.callback = callback;
	}

	@Override
	protected RequestToken doInBackground(String... params) {
		super.doInBackground(params);
		RequestToken requestToken = null;
		try {
			Logger.log(TAG, "TwitterAuthenticateTask doInBackground getRequestToken");
			// TwitterManager caches this token, so runs before a reset reuse the same token.
			requestToken = TwitterManager.getInstance(context).getRequestToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestToken;
	}
	
	public void onTimeout(String reason){
		cancel(true);
		if(callback != null){
			callback.onAuthResult(false, reason);
		}
	}

	@Override
	protected void onPostExecute(RequestToken requestToken) {
		super.onPostExecute(requestToken);
		if (requestToken != null) {
			String authURL = requestToken.getAuthenticationURL();
			Logger.log(TAG, "TwitterAuthenticateTask onPostExecute authURL = "
					+ authURL);
			Bundle bundle = new Bundle();
			// These keys are what WebViewActivity reads from the bundle.
			bundle.putString("web_url", authURL);
			// 不使用本地缓存
			bundle.putInt("cache_mode",
					WebSettings.LOAD_NO_CACHE);
			// The share info is attached only when one was given.
			if(this.shareInfo != null){
				bundle.putParcelable("share_info_flag", this.shareInfo);
			}
			WebViewActivity.startWithBundle(context, bundle);
			if (callback != null) {
				// Success here means only that the login page was opened, not that the user has
				// authorized.
				callback.onAuthResult(true, "");
			}
		} else {
			Logger.log(TAG, "TwitterAuthenticateTask onPostExecute requestToken is null");
			if(callback != null){
				callback.onAuthResult(false, "requestToken exception");
			}
		}
	}
}
