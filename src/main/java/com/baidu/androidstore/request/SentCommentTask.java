/*
 * Posts a user comment as a form-encoded body and reports whether the server answered with retCode
 * 0. onSetup picks the endpoint from the comment's resource type, then appends the country code
 * and any type-specific parameters. It then attaches the body, which holds the comment's JSON
 * URL-encoded as the single "data" field.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SentCommentTask extends JsonHttpTask {

	private final CommentInfoOv comment;

	public SentCommentTask(Context context, CommentInfoOv comment) {
		super(context);
		this.comment = comment;
	}

	/**
	 * Type 0 posts to Applist and 2 to Accessory; type 1 and any unknown type post to Special.
	 */
	private String getSentUrlPath() {
		String url;
		switch (comment.getResType()) {

		case 0:
			url = "/Applist/SentComment";
			break;
		case 1:
			url = "/Special/SentComment";
			break;
		case 2:
			url = "/Accessory/SentComment";
			break;
		default:
			url = "/Special/SentComment";
			break;
		}

		return url;

	}

	/**
	 * Only type 2 adds a resid parameter; every other type adds nothing.
	 */
	private String getExtraParams() {
		StringBuilder builder = new StringBuilder();
		switch (comment.getResType()) {
		case 0:

			break;

		case 1:

			break;
		case 2:
			builder.append("&resid=").append(comment.getResId());
			break;
		default:

			break;
		}

		return builder.toString();
	}

	/**
	 * On a JSON or encoding error the method returns null, and onSetup passes that null to
	 * setContent as it is.
	 */
	private byte[] buildBody() {
		byte[] body = null;
		try {
			// The comment JSON is URL-encoded and appended after "data=".
			String data = "data=" + URLEncoder.encode(comment.toJson().toString(), "UTF-8");
			Logger.debug("ObtainSentCommentTask", data);
			body = data.getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return body;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_POST);
		addHeader("Accept-Encoding", "gzip");
		addHeader("Content-Type", "application/x-www-form-urlencoded");
		ObtainDataUtils.addCommonHeaders(getContext(), this);

		StringBuffer url = new StringBuffer(AppConfig.androidAppUrl);
		url.append(getSentUrlPath());
		url.append("?_branch=").append(
				LocaleManager.getCountryCode(getContext()));

		url.append(getExtraParams());

		setUrl(url.toString());
		setContent(buildBody());
	}

	@Override
	protected boolean parseResult(String data, boolean compressed) {
		boolean result = false;

		// Any exception while reading the reply is logged and counts as failure, as does any
		// non-zero retCode.
		if (data != null && data.length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				int code = json.getInt("retCode");
				if (0 == code) {
					result = true;
				}
			} catch (Exception e) {
				Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
			}
		}
		return result;
	}

}
