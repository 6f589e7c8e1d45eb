package com.baidu.androidstore.tools.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.TextTriplet;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Decodes a code from a picture chosen in the album, on a worker thread, and tells what a scanned
 * text is.
 */
public class AlbumDecoder {
	/**
	 * Pictures are scaled down until their longer side is at most this many pixels.
	 */
	private static final int MAX_SIDE = 1024;

	private final QrcodeActivity activity;
	private Handler handler;

	public AlbumDecoder(QrcodeActivity activity) {
		this.activity = activity;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Reads the picture data points at and sends album_scan_succeeded with the Result, or
	 * album_scan_failed, to the handler.
	 */
	public void decode(Intent data) {
		final Uri uri = data != null ? data.getData() : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Result result = uri != null ? decodeUri(uri) : null;
				if (handler != null) {
					if (result != null) {
						handler.obtainMessage(R.id.album_scan_succeeded, result).sendToTarget();
					} else {
						handler.obtainMessage(R.id.album_scan_failed).sendToTarget();
					}
				}
			}
		}, "qrcode-album").start();
	}

	private Result decodeUri(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Sorts a scanned text and fills info (first: the text): an app link (market://details?id=...
	 * or a Google Play details page) is APP with the package in second and the link's "from"
	 * parameter, if any, in third; a web address is URL; a web address written without its scheme
	 * ("www....") is URL_SELF with the full address in second. Anything else gives null.
	 */
	public ResultType resolveType(String text, TextTriplet info) {
		String value = text.trim();
		info.setFirst(value);
		info.setSecond(null);
		info.setThird("");
		Uri uri = Uri.parse(value);
		String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase(Locale.US) : "";
		boolean web = "http".equals(scheme) || "https".equals(scheme);
		boolean playPage = web && "play.google.com".equalsIgnoreCase(uri.getHost())
				&& uri.getPath() != null && uri.getPath().startsWith("/store/apps/details");
		if ("market".equals(scheme) || playPage) {
			String id = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
			if (!TextUtils.isEmpty(id)) {
				info.setSecond(id);
				String from = uri.getQueryParameter("from");
				info.setThird(from != null ? from : "");
				return ResultType.APP;
			}
			return null;
		}
		if (web && !TextUtils.isEmpty(uri.getHost())) {
			info.setSecond(value);
			return ResultType.URL;
		}
		if (value.toLowerCase(Locale.US).startsWith("www.") && value.indexOf(' ') < 0) {
			info.setSecond("http://" + value);
			return ResultType.URL_SELF;
		}
		return null;
	}
}
