/*
 * Routes taps on a link by its URL: web addresses open in the in-app web view, market links with
 * an id open the app detail screen, and anything else falls back to URLSpan's default handling.
 * The listener is told of every tap before any routing, including taps on empty URLs.
 */
package com.baidu.androidstore.content.community.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.webview.WebViewActivity;

public class CustomUrlSpan extends URLSpan {

	private UrlClickListener listener;

	private Context context;

	public CustomUrlSpan(String url, Context context, UrlClickListener listener) {
		super(url);
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		if (listener != null) {
			listener.onUrlClick(getURL());
		}
		if (!TextUtils.isEmpty(getURL())) {
			Uri uri = Uri.parse(getURL());
			if ("http".equalsIgnoreCase(uri.getScheme())
					|| "https".equalsIgnoreCase(uri.getScheme())
					|| getURL().startsWith("www.")) {
				String realUrl = getURL();
				if (realUrl.startsWith("www.")) {
					realUrl = "http://" + realUrl;
				}
				WebViewActivity.startWithUrl(context, realUrl, "", -1);
				return;
			}
			// A market link without an id query parameter is not routed here and falls through to
			// the default handling.
			if ("market".equalsIgnoreCase(uri.getScheme())) {
				String id = uri.getQueryParameter("id");
				if (!TextUtils.isEmpty(id)) {
					Bundle bundle = new Bundle();
					bundle.putString("app_package", id);
					IntentLauncher.startActivityWithBundle(context,
							AppDetailActivity.class, bundle);
					return;
				}
			}
		}
		super.onClick(widget);
	}

}
