package com.baidu.androidstore.tools.qrcode;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the decode handler: the message carries the frame's bytes with its
 * width and height in arg1 and arg2.
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {
	private final CameraConfigurationManager configManager;
	private final boolean oneShot;
	private Handler handler;
	private int message;

	PreviewFrameCallback(CameraConfigurationManager configManager, boolean oneShot) {
		this.configManager = configManager;
		this.oneShot = oneShot;
	}

	void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point resolution = configManager.getCameraResolution();
		if (!oneShot) {
			camera.setPreviewCallback(null);
		}
		// Cleared after one frame; CaptureHandler asks for the next one.
		if (handler != null) {
			handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
			handler = null;
		}
	}
}
