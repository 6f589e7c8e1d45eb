/*
 * Base for classes that build push notifications, giving them the context and the shared image
 * loader.
 */
package com.baidu.androidstore.push;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通知Push处理基类
 */
public abstract class PushNotificationBase {
	protected Context context;
	protected ImageLoader imageLoader;

	public PushNotificationBase(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	protected Bitmap scaleAppIcon(Bitmap icon) {
		// Scales the icon to a square of the notification_appicon_size dimension, with filtering.
		int size = context.getResources().getDimensionPixelSize(R.dimen.notification_appicon_size);
		return Bitmap.createScaledBitmap(icon, size, size, true);
	}
}
