/*
 * Runs the QR scanning screen. The camera path runs from onResume or surfaceCreated to initCamera,
 * which opens the shared CameraManager and creates a CaptureHandler, and onPause quits that
 * handler and closes the camera. The album path runs from openAlbum through the image picker to
 * onActivityResult. There AlbumDecoder decodes the image and reports through AlbumScanHandler to
 * handleDecodeResult or onScanFailed. Both paths end in handleDecodeResult, which sorts the text
 * into a URL, an app or an unknown result using the shared scanInfo triplet.
 */
package com.baidu.androidstore.tools.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.TextTriplet;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.io.IOException;
import java.util.Vector;

public class QrcodeActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	private final static long VIBRATE_DURATION = 200L;

	/**
	 * 初始化相机
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// The flag is kept so a later onScanFailed can restore the camera error text. Any
		// exception from opening counts as a failure, which shows the camera error and leaves
		// captureHandler unset.
		cameraFailed = false;
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			cameraFailed = true;
			Logger.log("devuser initCamera IOException message:" + ioe.getMessage());
		} catch (RuntimeException e) {
			cameraFailed = true;
			Logger.log("devuser initCamera RuntimeException message:" + e.getMessage());
		} catch (Exception e) {
			cameraFailed = true;
			Logger.log("devuser initCamera Exception message:" + e.getMessage());
		}

		if (cameraFailed) {
			showCameraError();
			setErrorVisible(true);
		} else {
			showScanError();
			setErrorVisible(false);
			// The capture handler is made only once per resume cycle. onPause sets it back to
			// null, so a new one is created after the next successful open.
			if (captureHandler == null) {
				captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
			}
		}
	}

	/**
	 * 打开facebook、twitter链接
	 * 
	 * @param isFacebook
	 */
	private void openShareLink(boolean isFacebook) {
		String url;

		if (isFacebook) {
			// Each share target logs its own action code before the locale-specific URL is opened
			// in a viewer.
			ActionDataManager.putInt(QrcodeActivity.this, 82331311);
			url = LocaleManager.getFacebookUrl(this);
		} else {
			ActionDataManager.putInt(QrcodeActivity.this, 82331312);
			url = LocaleManager.getTwitterUrl(this);
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	private void initViews() {
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		cancelButton = (Button) findViewById(R.id.btn_cancel_scan);
		cancelButton.setOnClickListener(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		// 最下方提示语
		warningText = (TextView) findViewById(R.id.tv_qrcode_warning);

		// 错误提示语
		errorText = (TextView) findViewById(R.id.tv_qrcode_error);

		mallTipText = (TextView) findViewById(R.id.mall_tip);

		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Places the error text a third of the way down the screen. For example, a height of 1280
		// gives a top margin of 426.
		int errorMarginTop = (int) (0.33333334f * screenHeight);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) errorText.getLayoutParams();
		params.topMargin = errorMarginTop;

		albumButton = (TextView) findViewById(R.id.tv_album);
		facebookView = (TextView) findViewById(R.id.tv_facebook);
		twitterView = (TextView) findViewById(R.id.tv_twitter);

		albumButton.setOnClickListener(this);
		facebookView.setOnClickListener(this);
		twitterView.setOnClickListener(this);

		if (LocaleManager.isIndonesiaLocale(this)) {
			mallTipText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used only by onScanFailed to switch the error text back to the camera message 5 seconds
	 * after a scan-failure message.
	 */
	private Handler cameraErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showCameraError();
		}
	};

	final void showCameraError() {
		errorText.setText(getResources().getString(R.string.qrcode_cannot_open_camera));
	}

	private void showScanError() {
		errorText.setText(getResources().getString(R.string.qrcode_error));
	}

	/**
	 * 初始化声音
	 */
	private void initBeepSound() {
		// Builds the player only when sound is allowed and none exists yet. If the beep asset
		// cannot be opened or prepared, the player stays null and playBeepAndVibrate plays
		// vibration only.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);

			AssetFileDescriptor file;
			try {
				file = getAssets().openNonAssetFd("beep");
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/*
	 * 播放声音和震动
	 */
	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/*
	 * 播放完成后，回到声音播放的起始点
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the same prepared player beep again on the next
			// result.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 打开相册
	 */
	private void openAlbum() {
		ActionDataManager.putInt(this, 82331313);
		setErrorVisible(false);

		Intent innerIntent = new Intent();
		// Below KitKat the generic content picker is used, and from KitKat on the document picker
		// is used. Both are limited to images.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			innerIntent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, "choose qrcode image from album");
		startActivityForResult(wrapperIntent, ACTION_OPEN_ALBUM);
	}

	/**
	 * 二维码扫描失败
	 */
	public void onScanFailed() {
		showScanError();
		// After a failed album scan the scan message shows at first. If the camera never opened,
		// the camera message returns after 5000 ms.
		if (cameraFailed) {
			cameraErrorHandler.sendEmptyMessageDelayed(0, 5000);
		}
		setErrorVisible(true);
	}

	/**
	 * 二维码解析结果回调：
	 * 
	 * @param result
	 * @param fromAlbum
	 */
	public void handleDecodeResult(com.google.zxing.Result result, boolean fromAlbum) {
		// Serves both camera and album results. Empty text is dropped without any visible error.
		inactivityTimer.onActivity();
		String qrcode = result.getText();
		Logger.log("qrcode:" + qrcode);
		if (TextUtils.isEmpty(qrcode)) {
			return;
		}
		// The resolver fills scanInfo as a side effect. Its second element is the URL to open for
		// URL_SELF, or the app identifier for APP.
		ResultType type = albumDecoder.resolveType(qrcode, scanInfo);
		// URL:直接跳转
		if (type == ResultType.URL || type == ResultType.URL_SELF) {
			ActionDataManager.putInt(QrcodeActivity.this, 82331316);
			playBeepAndVibrate();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			String url = qrcode;
			if (type == ResultType.URL_SELF) {
				url = scanInfo.getSecond();
			}
			intent.setData(Uri.parse(url));
			startActivity(intent);
			finish();
		} else if (type == ResultType.APP) {
			if (fromAlbum) {
				ActionDataManager.putInt(QrcodeActivity.this, 82331315);
			} else {
				ActionDataManager.putInt(QrcodeActivity.this, 82331314);
			}
			playBeepAndVibrate();

			String first = scanInfo.getSecond();
			if (first == null) {
				return;
			}
			String pnAndAid = "";
			String nameAndAid = "";
			// An identifier containing a dot is passed as the package-name argument, and any other
			// identifier as the name argument. For example, "a.b" fills the first and "abc" fills
			// the second.
			if (first.contains(".")) {
				pnAndAid = first;
			} else {
				nameAndAid = first;
			}
			int fromUi = 42;
			// A third element of "0" selects source 40, and any other value selects 42.
			if (scanInfo.getThird().equals("0")) {
				fromUi = 40;
			}

			AppDetailActivity.start(this, nameAndAid, pnAndAid, fromUi, "", -1);
			finish();
		} else {
			// Results of an unrecognised type keep the screen open with the error visible so the
			// user can scan again.
			setErrorVisible(true);
			ActionDataManager.putInt(QrcodeActivity.this, 82331317);
		}
	}

	public void setErrorVisible(boolean visible) {
		if (visible) {
			errorText.setVisibility(View.VISIBLE);
		} else {
			errorText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Applies the Calligraphy font wrapper only when the UI config is already initialised, and
		// otherwise attaches the plain context.
		if (UiUtils2.isConfigInitialized()) {
			Context wrapper = uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase);
			super.attachBaseContext(wrapper);
		} else {
			super.attachBaseContext(newBase);
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.clearFrame();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored. A picked image goes to the album decoder, and its result
		// arrives later through AlbumScanHandler.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTION_OPEN_ALBUM:
				if (albumDecoder != null) {
					albumDecoder.decode(data);
				} else {
					onScanFailed();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_album:
			openAlbum();
			break;

		case R.id.btn_cancel_scan:
			finish();
			break;

		case R.id.tv_facebook:
			openShareLink(true);
			break;

		case R.id.tv_twitter:
			openShareLink(false);
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_qrcode);
		initViews();
		scanInfo = new TextTriplet();
	}

	@Override
	protected void onDestroy() {
		if (viewfinderView != null) {
			viewfinderView.recycleBitmaps();
			viewfinderView = null;
		}

		// Shuts down the inactivity timer and releases the beep player. The viewfinder's bitmaps
		// are recycled first, because nothing draws after destroy.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is quit before the camera closes, and it is nulled so the next successful
		// initCamera creates a fresh one.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface that survived the pause gets no new surfaceCreated call, so the camera must be
		// opened here. Otherwise surfaceCreated opens it later.
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is suppressed in silent or vibrate ringer modes, while vibration stays on in
		// every mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		// The decoder and its handler are built on the first resume and kept across pauses, so
		// album results still arrive after the camera is closed.
		if (albumDecoder == null) {
			albumDecoder = new AlbumDecoder(this);
			if (albumScanHandler == null) {
				albumScanHandler = new AlbumScanHandler(this);
			}
			albumDecoder.setHandler(albumScanHandler);
		}

	}

	// ////////////// 设置相机界面的小部件 /////////////////

	private ViewfinderView viewfinderView;
	private TextView warningText;
	private TextView errorText;
	private TextView albumButton;
	private TextView facebookView;
	private TextView twitterView;
	private TextView mallTipText;
	private Button cancelButton;

	// ///////////// 相机相关 /////////////
	private CaptureHandler captureHandler;
	private boolean hasSurface;
	private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private boolean cameraFailed;

	// //////////// 相册相关 //////////////
	private final static int ACTION_OPEN_ALBUM = 1;
	private AlbumScanHandler albumScanHandler;
	private AlbumDecoder albumDecoder;
	private TextTriplet scanInfo;

	public static void start(Context context) {
		IntentLauncher.startActivity(context, QrcodeActivity.class);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The hasSurface guard stops initCamera from running twice for one surface.
		// surfaceDestroyed clears the flag so a recreated surface opens the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

}
