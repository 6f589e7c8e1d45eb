/*
 * Link span that reports each click to the feed binder and then routes the URL. Web links open the
 * in-app web view, and market links with an id open the app detail page. Anything else falls back
 * to the default URLSpan handling.
 */
package com.baidu.androidstore.community.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.WebViewActivity;

public class CustomUrlSpan extends URLSpan {

    private Context context;

	public CustomUrlSpan(String url, Context context, FeedDataBinder model) {
		super(url);
        this.listener=model;
        this.context=context;
	}

	private FeedDataBinder listener;

    @Override
	public void onClick(View widget) {
    	// The binder is told of every click before routing, whether or not the link is handled
    	// here.
    	if (listener != null) {
            listener.onUrlClick(getURL());
    	}
        if (!TextUtils.isEmpty(getURL())) {
               Uri uri = Uri.parse(getURL());
               if("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()) || getURL().startsWith("www.")){
                   String url = getURL();
                   if(url.startsWith("www.")){
                        url = "http://"+url;
                   }

                   WebViewActivity.launchWithTitle(context,url, "",-1);
                   return;
               }else if("market".equalsIgnoreCase(uri.getScheme())){
    			   String packageName = uri.getQueryParameter("id");
    			   // A market link without an id falls through to the default handling.
    			   if (!TextUtils.isEmpty(packageName)){
                       Bundle bundle = new Bundle();
                       bundle.putString("app_package",packageName);
                       ActivityLauncher.launchActivity(context,AppDetailActivity.class,bundle);
                       return;
                   }
               }
        }
		super.onClick(widget);
	}
}
