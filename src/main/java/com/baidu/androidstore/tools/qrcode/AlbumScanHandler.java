/*
 * Passes album-decode outcomes to the activity on this handler's thread: a success message carries
 * a zxing Result in obj and is handled as an album result, and a failure message shows the scan
 * error.
 */
package com.baidu.androidstore.tools.qrcode;

import android.os.Handler;
import android.os.Message;

import com.baidu.androidstore.R;

public final class AlbumScanHandler extends Handler {
	private final QrcodeActivity activity;

	public AlbumScanHandler(QrcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.album_scan_succeeded:
			activity.handleDecodeResult((com.google.zxing.Result) message.obj, true);
			break;

		case R.id.album_scan_failed:
			activity.onScanFailed();
			break;
		}
	}
}
