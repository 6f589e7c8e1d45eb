package com.baidu.androidstore.tools.qrcode;

/**
 * Whether the open camera may be asked to focus: CameraManager starts it when the camera opens and
 * stops it before the camera is released, and CaptureHandler keeps its focus cycle going only while
 * it is started.
 */
final class AutoFocusManager {
	private static volatile boolean started;

	static void start() {
		started = true;
	}

	static void stop() {
		started = false;
	}

	static boolean isStarted() {
		return started;
	}
}
