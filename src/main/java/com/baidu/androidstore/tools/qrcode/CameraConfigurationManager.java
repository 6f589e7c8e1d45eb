/*
 * initFromCameraParameters must run before setDesiredParameters, since the preview size it applies
 * is only chosen there. The getters return the values read and chosen by that call.
 */
package com.baidu.androidstore.tools.qrcode;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Reads the camera's preview format and picks the preview size nearest to the screen. The screen
 * is in portrait and the camera delivers landscape frames, so the screen's height is matched with
 * the frame's width.
 */
final class CameraConfigurationManager {
	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;
	private int previewFormat;
	private String previewFormatString;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		previewFormat = parameters.getPreviewFormat();
		previewFormatString = parameters.get("preview-format");
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenResolution = new Point(display.getWidth(), display.getHeight());
		cameraResolution = findPreviewSize(parameters.getSupportedPreviewSizes());
	}

	private Point findPreviewSize(List<Camera.Size> sizes) {
		// Fallback when the camera lists no sizes: the swapped screen size, for example a 720x1280
		// screen gives 1280x720.
		Point best = new Point(screenResolution.y, screenResolution.x);
		if (sizes == null) {
			return best;
		}
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// Sum of both side differences; on a 720x1280 screen, 1280x720 scores 0 and 1920x1080
			// scores 640+360=1000.
			int diff = Math.abs(size.width - screenResolution.y) + Math.abs(size.height - screenResolution.x);
			// Strict comparison keeps the earliest of sizes with equal scores.
			if (diff < bestDiff) {
				bestDiff = diff;
				best = new Point(size.width, size.height);
			}
		}
		return best;
	}

	void setDesiredParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Auto focus is set only when listed; otherwise the camera keeps its current mode.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		// Turns the landscape frames upright on the portrait screen.
		camera.setDisplayOrientation(90);
	}

	Point getCameraResolution() {
		return cameraResolution;
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	int getPreviewFormat() {
		return previewFormat;
	}

	String getPreviewFormatString() {
		return previewFormatString;
	}
}
