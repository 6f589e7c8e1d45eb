package com.baidu.androidstore;

import android.graphics.Bitmap;

import com.baidu.androidstore.utils.ImageRotateUtils;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * When the options rotate type is non-zero, the decoded Bitmap is passed with it to
 * ImageRotateUtils.rotate. Null or non-Bitmap results are returned unchanged.
 */
class StoreApplication$3 extends BaseImageDecoder {
	final StoreApplication application;

	StoreApplication$3(StoreApplication application, boolean flag) {
		super(flag);
		this.application = application;
	}

	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
		Object obj = super.decode(decodingInfo);
		int j = DisplayOptions.getRotateType(decodingInfo);
		// Only when Bitmap Object and rotate required
		if (obj != null && j != 0 && (obj instanceof Bitmap)) {
			Logger.log("StoreApplication", "rotateType=" + j);
			obj = ImageRotateUtils.rotateBitmap((Bitmap) obj, j);
		}
		return (Bitmap) obj;
	}
}
