/*
 * Holds one process-wide camera, which QrcodeActivity creates through init, opens once its preview
 * surface exists, and closes on pause. openDriver configures the camera and starts autofocus, and
 * startPreview sets the previewing flag. requestPreviewFrame and requestAutoFocus do nothing until
 * that flag is set. stopPreview clears both callbacks' handlers so no late messages are posted.
 * The framing rectangle is computed once in screen pixels and mapped once into preview
 * coordinates, and buildLuminanceSource uses that mapping to crop each preview frame for decoding.
 */
package com.baidu.androidstore.tools.qrcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.baidu.androidstore.utils.Logger;

import java.io.IOException;

/**
 * 显式相机
 */
public final class CameraManager {

	static final int sdkInt;


	private static CameraManager instance;

	static {
		int sdk = 10000;
		try {
			sdk = Build.VERSION.SDK_INT;
		} catch (NumberFormatException nfe) {
		}
		sdkInt = sdk;
	}

	private final PreviewFrameCallback previewCallback;
	private final AutoFocusNotifier autoFocusCallback;
	private final Context context;
	private final CameraConfigurationManager configManager;
	private Camera camera;

	private boolean initialized;
	private boolean previewing;
	/**
	 * True on any SDK above 3. Each preview-frame request then registers a one-shot callback that
	 * delivers a single frame, so callers must ask again for every frame.
	 */
	private final boolean oneShotPreview;

	// 取景框
	private Rect framingRect;

	// 在照相图中的取景框
	private Rect framingRectInPreview;

	private CameraManager(Context context) {

		this.context = context;
		this.configManager = new CameraConfigurationManager(context);

		// Android版本大于3，
		oneShotPreview = Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE;

		previewCallback = new PreviewFrameCallback(configManager, oneShotPreview);
		autoFocusCallback = new AutoFocusNotifier();
	}

	/**
	 * Gets the CameraManager singleton instance.
	 * 
	 * @return the singleton instance, or null before init()
	 */
	public static CameraManager getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the instance, so later calls with another context keep the first
	 * context.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager(context);
		}
	}

	/**
	 * 获取一个亮度源
	 * 
	 * @param data
	 *            图片数据
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 */
	public com.google.zxing.PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Crops to the framing rectangle in preview coordinates, so that rectangle must be
		// computable, which needs an open camera on the first call. Only NV16, NV21 or a format
		// string of "yuv420p" are accepted, and any other format throws IllegalArgumentException.
		Rect rect = getFramingRectInPreview();
		com.google.zxing.PlanarYUVLuminanceSource source = null;
		int previewFormat = configManager.getPreviewFormat();
		String format = configManager.getPreviewFormatString();

		switch (previewFormat) {
		case ImageFormat.NV16:
		case ImageFormat.NV21:
			source = new com.google.zxing.PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
			break;
		default:
			if ("yuv420p".equals(format)) {
				source = new com.google.zxing.PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
			} else {
				throw new IllegalArgumentException("Unsupported picture format: " + previewFormat
						+ '/' + format);
			}
		}

		return source;
	}

	/**
	 * Requests a preview frame to be delivered to the given handler.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		// Has no effect unless the camera is open and previewing. The handler and message code are
		// handed to the frame callback, which delivers the frame.
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			if (oneShotPreview) {
				camera.setOneShotPreviewCallback(previewCallback);
			} else {
				camera.setPreviewCallback(previewCallback);
			}
		}
	}

	/**
	 * 打开并初始化相机，注：必须在surface初始化ready后才会调用
	 * 
	 * @param holder
	 * @throws IOException
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);
			// Reading the camera parameters happens only once in this manager's lifetime, while
			// the desired parameters are applied on every open.
			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(camera);
			}
			configManager.setDesiredParameters(camera);

			AutoFocusManager.start();
		}
	}

	/**
	 * 关闭相机
	 */
	public void closeDriver() {
		if (camera != null) {
			// Autofocus is stopped before the camera is released, so focus is not requested on a
			// released camera.
			AutoFocusManager.stop();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 请求自动对焦
	 * 
	 * @param handler
	 * @param message
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			// Any error from autoFocus is only printed, so a failed focus request never ends the
			// scan.
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * 相机开始预览
	 */
	public void startPreview() {
		if (camera != null && !previewing) {
			try {
				camera.startPreview();
				// Set only after startPreview returns normally. If that call throws, previewing
				// stays false and the frame and focus requests keep doing nothing.
				previewing = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * 相机停止预览
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			if (!oneShotPreview) {
				camera.setPreviewCallback(null);
			}
			camera.stopPreview();
			// Detaching the handlers stops any callback that still arrives from posting to a
			// handler that may already be gone.
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * 取景框的范围：正方形取景框
	 */
	public Rect getFramingRect() {
		Point screenResolution = configManager.getScreenResolution();
		int length = 0;
		// Cached after the first success. Example: a 720x1280 screen gives length 540, left
		// (720-540)/2=90 and top (1280-540)/3=246. A screen 240 wide falls back to length 120 and
		// left 60.
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}

			// 假设是是宽边和长边中的宽边
			length = screenResolution.x * 3 / 4;

			// 太小，缩放到120
			if (screenResolution.x < 300) {
				length = 120;
			}
			int leftOffset = (screenResolution.x - length) / 2;
			int topOffset = (screenResolution.y - length) / 3;
			Logger.log("left:" + leftOffset + " top:" + topOffset + " width:" + length + " height:" + length);
			framingRect = new Rect(leftOffset, topOffset, leftOffset + length, topOffset + length);
		}
		return framingRect;
	}

	/**
	 * 取景框在预览视图中的范围
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {

			// 获取取景框的位置
			Rect framingRect = getFramingRect();
			Rect rect = new Rect(framingRect);

			// 屏幕尺寸
			Point screenResolution = configManager.getScreenResolution();

			// 取景框在相机预览图中的尺寸
			Point cameraResolution = configManager.getCameraResolution();

			// Camera resolution is landscape while screen coordinates are portrait, so x is scaled
			// by the camera's y and y by the camera's x. Example: with a 1920x1080 camera and a
			// 720x1280 screen, left 90 becomes 90*1080/720=135 and top 246 becomes
			// 246*1920/1280=369.
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;

			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}
}
