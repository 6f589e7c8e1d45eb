/*
 * Sends a camera autofocus result to a handler that setHandler chose, delayed and at most once per
 * setHandler call.
 */
package com.baidu.androidstore.tools.qrcode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Callback for Auto focus
 */
final class AutoFocusNotifier implements Camera.AutoFocusCallback {
	private Handler handler;
	private int message;

	void setHandler(Handler previewHandler, int previewMessage) {
		this.handler = previewHandler;
		this.message = previewMessage;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			// The success flag is boxed into obj, and the 1500 ms delay spaces out the next focus
			// request. Clearing the handler afterwards means a repeated callback posts nothing
			// until setHandler is called again.
			Message msg = handler.obtainMessage(message, success);
			handler.sendMessageDelayed(msg, 1500);
			handler = null;
		}
	}
}
