/*
 * Implements HttpExecuter by building one JsonHttpTask per call and running it through
 * HttpTaskManager, with itself as the listener. parseResult stores the response body in the shared
 * response field, and onSuccess or onFailed passes that field to the stored callback. The url,
 * callback, request and response fields are per-instance state, so an instance should have one
 * request in flight at a time: a second call replaces the callback that the first task's result
 * will reach.
 */
package com.baidu.androidstore.passport.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.http.multipart.MultipartBuilder;
import com.baidu.androidstore.utils.Logger;

import java.io.File;
import java.util.Map;

public class DefaultHttpExecuter implements TaskCallback, HttpExecuter {
	private String url;
	private Map<String, String> headers;

	/**
	 * Set by parseResult, and "" for an empty body. onFailed forwards whatever is here, which is
	 * null if parseResult never ran on this instance.
	 */
	String response;
	JsonHttpTask request;
	private ResponseCallback callback;

	@Override
	public String getUrl() {
		return url;
	}

	@Override
    public void get(final Context context, final String url, final Map<String, String> headers,
                    final ResponseCallback callback) {
		// Both checks throw before any field is changed.
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException("url is null");
		}
		if (callback == null) {
			throw new NullPointerException("ResponseCallBack is null");
		}
		this.url = url;
		this.headers = headers;
		this.callback = callback;
		request = new JsonHttpTask(context) {

			@Override
			protected boolean parseResult(String result, boolean isCache) {
				// An empty body is stored as "" and reported as false from parseResult. Any other
				// body is kept as it is.
				if (TextUtils.isEmpty(result)) {
					response = "";
					return false;
				} else {
					response = result;
					return true;
				}
			}

			@Override
			protected void onSetup() {
				// The map passed to get is sent as request headers, one header per entry, before
				// the URL is set.
				if (headers != null && headers.size() > 0) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						this.addHeader(header.getKey(), header.getValue());
					}
				}
				setUrl(url);
			}
		};
		request.setListener(this);
		Logger.d("DefaultHttpExecuter",
				"get url:" + url);
		HttpTaskManager.getInstance().execute(request);
	}

	@Override
    public void upload(final Context context, final String url, final Map<String, String> parmas, final String filePath,
                       final String filesName, final ResponseCallback callback) {
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException("url is null");
		}
		if (callback == null) {
			throw new NullPointerException("ResponseCallBack is null");
		}
		this.url = url;
		this.callback = callback;
		request = new JsonHttpTask(context) {

			@Override
			protected boolean parseResult(String result, boolean isCache) {
				Logger.d("DefaultHttpExecuter",
						"parseResult:" + result);
				if (TextUtils.isEmpty(result)) {
					response = "";
					return false;
				} else {
					response = result;
					return true;
				}
			}

			@Override
			protected void onSetup() {
				// Sends a multipart POST: the file goes in the "headportrait" part typed as
				// image/jpeg, and each parmas entry becomes a form field.
				MultipartBuilder builder = new MultipartBuilder();
				// the uploaded file is taken from the last string argument
				builder.addFile("headportrait", new File(filesName), "image/jpeg",
						false);

				if (parmas != null && parmas.size() > 0) {
					for (Map.Entry<String, String> item : parmas.entrySet()) {
						Log.d("debug2", "entry:" + item.getKey());
						builder.addField(item.getKey(), item.getValue());
					}
				}
				// The Content-Type header comes from the builder, so it matches the multipart body
				// set below.
				this.addHeader("Content-Type", builder.getContentType());
				Logger.d("DefaultHttpExecuter", "contenttype:"
						+ this.getHeaders().get("Content-Type"));
				setUrl(url);
				setContent(builder.build());
			}
		};
		// The method is set to POST before execute. onSetup supplies headers, the URL and the
		// body.
		request.setMethod(HttpMethod.METHOD_POST);
		request.setListener(this);
		Logger.d("DefaultHttpExecuter",
				"upload url:" + url);
		HttpTaskManager.getInstance().execute(request);
	}

	@Override
    public void post(final Context context, final String url, final Map<String, String> parmas,
                     final Map<String, String> headers, final ResponseCallback callback) {
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException("url is null");
		}
		if (callback == null) {
			throw new NullPointerException("ResponseCallBack is null");
		}
		this.url = url;
		this.headers = headers;
		this.callback = callback;
		request = new JsonHttpTask(context) {
			@Override
			protected boolean parseResult(String result, boolean isCache) {
				Logger.d("DefaultHttpExecuter",
						"parseResult:" + result);
				if (TextUtils.isEmpty(result)) {
					response = "";
					return false;
				} else {
					response = result;
					return true;
				}
			}

			@Override
			protected void onSetup() {
				if (headers != null && headers.size() > 0) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						this.addHeader(header.getKey(), header.getValue());
					}
				}
				// Parameters are form-encoded and sent as the body using the platform's default
				// charset. With null or empty parmas the POST has no body.
				if (parmas != null && parmas.size() > 0) {
					String postparams = FormEncoder.encodeParams(parmas);
					Logger.d("DefaultHttpExecuter",
							"post parms:" + postparams);
					request.setContent(postparams.getBytes());
				}

				setUrl(url);
			}
		};
		request.setMethod(HttpMethod.METHOD_POST);
		request.setListener(this);
		Logger.d("DefaultHttpExecuter",
				"post url:" + url);
		HttpTaskManager.getInstance().execute(request);
	}

	@Override
	public void onFailed(int taskId, int error) {
		Logger.d("DefaultHttpExecuter",
				"onFailed:" + error + " taskId:" + taskId);
		callback.onResult(this, false, response);
	}

	@Override
	public void onSuccess(int taskId) {
		Logger.d("DefaultHttpExecuter", "onSucess taskId:" + taskId);
		callback.onResult(this, true, response);
	}

}
