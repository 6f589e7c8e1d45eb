package com.baidu.androidstore;

import android.graphics.Bitmap;

import com.baidu.androidstore.utils.ImageRotateUtils;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.b.b.e;

/**
 * When decodingInfo.j() is non-zero, the decoded Bitmap is passed with it to
 * ImageRotateUtils.rotate. Null or non-Bitmap results are returned unchanged.
 */
class StoreApplication$3 extends com.nostra13.universalimageloader.b.b.a_2 {
	final StoreApplication application;

	StoreApplication$3(StoreApplication application, boolean flag) {
		super(flag);
		this.application = application;
	}

	@Override
	public Object a(e decodingInfo) {
		Object obj = super.a(decodingInfo);
		int j = decodingInfo.j();
		// Only when Bitmap Object and rotate required
		if (obj != null && j != 0 && (obj instanceof Bitmap)) {
			Logger.log("StoreApplication", "rotateType=" + j);
			obj = ImageRotateUtils.rotate((Bitmap) obj, decodingInfo.j());
		}
		return obj;
	}
}
