package com.baidu.androidstore.tools.qrcode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.androidstore.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Drives camera scanning on the main thread: starts the preview, keeps the focus cycle going and
 * sends preview frames to a decode thread until one of them holds a code, which goes to
 * QrcodeActivity.handleDecodeResult.
 */
final class CaptureHandler extends Handler {
	private final QrcodeActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	CaptureHandler(QrcodeActivity activity, Vector<BarcodeFormat> formats, String charset) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (formats != null && !formats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		}
		if (charset != null) {
			hints.put(DecodeHintType.CHARACTER_SET, charset);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		reader.setHints(hints);
		decodeThread = new HandlerThread("qrcode-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		CameraManager.getInstance().startPreview();
		restartPreviewAndDecode();
	}

	/**
	 * Runs on the decode thread: width and height are the frame's, in camera orientation.
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			LuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} catch (RuntimeException e) {
			// the frame does not fit the framing rectangle
		} finally {
			reader.reset();
		}
		if (result != null) {
			obtainMessage(R.id.decode_succeeded, result).sendToTarget();
		} else {
			obtainMessage(R.id.decode_failed).sendToTarget();
		}
	}

	private void restartPreviewAndDecode() {
		CameraManager.getInstance().requestPreviewFrame(decodeHandler, R.id.decode);
		CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			if (AutoFocusManager.isStarted()) {
				CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.decode_succeeded) {
			activity.handleDecodeResult((Result) message.obj, false);
		} else if (message.what == R.id.decode_failed) {
			CameraManager.getInstance().requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	/**
	 * Stops the preview and the decode thread; messages still queued are dropped.
	 */
	void quit() {
		CameraManager.getInstance().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}
}
