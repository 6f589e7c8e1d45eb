package com.baidu.androidstore.share;

import android.content.Context;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.share.twitter.TwitterShare;
import com.baidu.androidstore.utils.Logger;
import com.facebook.android.Facebook;

public class SessionStore {

	/***
	 * @function--------清除上次保存的session
	 ***/
	public static void clear(Context context) {
		Logger.debug("Facebook", "session clear facebook");
		// An expiry of -1 together with the false flag marks that no session is stored.
		AppConfig.getInstance(context).setAccessToken(null);
		AppConfig.getInstance(context).setExpiresIn(-1);
		AppConfig.getInstance(context).setFacebookSessionValid(false);
	}

	/***
	 * @function--------保存session值
	 ***/
	public static boolean save(Context context, Facebook facebook) {
		// A null Facebook returns false and leaves the stored values untouched.
		if (facebook == null) {
			return false;
		}
		Logger.debug("Facebook", "session save:" + facebook);
		AppConfig.getInstance(context).setAccessToken(facebook.getAccessToken());
		// The session-valid flag is not changed here.
		AppConfig.getInstance(context).setExpiresIn(facebook.getAccessExpires());
		return true;
	}

	/***
	 * @function--------恢复session值
	 ***/
	public static boolean restore(Facebook facebook, Context context) {
		if (facebook == null) {
			return false;
		}
		Logger.debug("Facebook", "session restore:" + facebook);
		facebook.setAccessToken(AppConfig.getInstance(context).getAccessToken());
		facebook.setAccessExpires(AppConfig.getInstance(context).getExpiresIn());
		// True only when the restored token and expiry form a valid session.
		return facebook.isSessionValid();
	}

	public static void clearTwitterSession(Context context) {
		Logger.debug("Facebook", "session clearTwitter");
		TwitterShare.logout(context);
	}

	/**
	 * Clears the Facebook values first, then logs out of Twitter.
	 */
	public static void clearAllSessions(Context context) {
		Logger.debug("Facebook", "session clear");
		clear(context);
		clearTwitterSession(context);
	}
}
