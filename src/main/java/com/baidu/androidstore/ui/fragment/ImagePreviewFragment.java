/*
 * Shows one image in two steps: a thumbnail goes into the small view when the view is created, and
 * the full-size image is requested once the activity exists. Progress, failure and completion for
 * the full-size image come back through the image loader listener methods. A single state field
 * moves from thumbnail to loading to complete, and each change is pushed to an optional
 * ImageStateListener. Saving and setting a wallpaper run in SaveImageTask and SetWallpaperTask,
 * which read and write this fragment's bitmap, state and listener fields directly. The overlay
 * view is shown and hidden through messages posted to PreviewHandler, which calls back into
 * refreshSuprise and hideSuprise.
 */
package com.baidu.androidstore.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.ErrorCallback;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.baidu.androidstore.widget.SupriseView;
import com.baidu.androidstore.widget.image.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class ImagePreviewFragment extends Fragment implements
		com.nostra13.universalimageloader.core.listener.DrawableLoadingListener,
		com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {

	private static final String TAG = "ImagePreviewFragment";
	static final String ARG_IMAGE_URL = "image_url";
	static final String ARG_BIG_IMAGE_URL = "big_image_url";
	static final String ARG_SAVE_FORMAT = "save_format";
	static final String ARG_INDEX = "index";

	/**
	 * The tasks pass STATE_SAVED_IMAGE and STATE_WALLPAPER_SETTED to the listener only. The shown
	 * code never stores them in state; it stores STATE_IMAGE_COMPLETE instead.
	 */
	static final int STATE_SHOW_THUMBNAIL = 0;
	static final int STATE_LOAD_BIG_IMAGE = 1;
	static final int STATE_IMAGE_COMPLETE = 2;
	static final int STATE_SAVING_IMAGE = 3;
	static final int STATE_SAVED_IMAGE = 4;
	static final int STATE_SETTING_WALLPAPER = 5;
	static final int STATE_WALLPAPER_SETTED = 6;

	/**
	 * saveFormat picks the load options, the scale type, the file extension and the compression
	 * format. Any other value hides the thumbnail, uses CENTER_CROP and saves as JPEG.
	 */
	static final int SAVE_ICON_AS_PNG = 0;
	static final int SAVE_WALLPAPER_AS_JPEG = 1;

	// handler messages for the suprise view
	static final int MESSAGE_SUPRISE_VISIBILITY = 1;
	static final int MESSAGE_SUPRISE_DESTROY = 2;
	static final int MESSAGE_SUPRISE_NORMAL_VISIBILITY = 3;

	private String imageUrl;
	private RecyclingImageView smallImage;
	private GestureImageView bigImage;
	ImageStateListener stateListener;
	int saveFormat;
	/**
	 * Starts at STATE_SHOW_THUMBNAIL. It is written by the loader callbacks and by both tasks'
	 * onPreExecute and onPostExecute.
	 */
	int state = 0;
	private int index;
	private View progressContainer;
	private TextView progressText;
	BaseNavigationActivity activity;
	private String bigImageUrl;
	private int imageWidth;
	/**
	 * Set when a save or wallpaper request arrives while zoomed and the big image is still loading.
	 * The request is replayed only when the big image finishes loading.
	 */
	private boolean savePending = false;
	private boolean wallpaperPending = false;
	/**
	 * Taken from the loaded drawable in onLoadingComplete and read by both tasks on a background
	 * thread. releaseImages recycles it and sets it to null.
	 */
	Bitmap bitmap;
	private SupriseView suprise;
	/**
	 * Copied from AppConfig in onCreate; SetWallpaperTask uses them as the target wallpaper size.
	 */
	int screenWidth;
	int screenHeight;
	private PreviewHandler handler;
	private ErrorCallback errorCallback;
	ImageOv imageOv;
	/**
	 * A tap on the overlay opens the page that imageOv describes. It then hides the overlay with
	 * destroy set, which deselects imageOv so refreshSuprise keeps it hidden from then on.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.suprise) {
				final android.support.v4.app.FragmentActivity context = getActivity();
				if (context != null && imageOv != null) {
					PageJumper.jumpToPageWithArgs(context, imageOv.getJumpType(),
							imageOv.getJumpTarget(), imageOv.getJumpTitle(), imageOv.getJumpExtra(), 0);
					hideSuprise(true);
					ActionDataManager.putInt(activity.getApplicationContext(), 82331427);
				}
			}
		}
	};

	/**
	 * The values go into the arguments bundle so they survive fragment recreation; onCreate reads
	 * them back.
	 */
	public static ImagePreviewFragment newInstance(String imageUrl,
			String bigImageUrl, int saveFormat, int index) {
		ImagePreviewFragment fragment = new ImagePreviewFragment();
		Bundle args = new Bundle();
		args.putString(ARG_IMAGE_URL, imageUrl);
		args.putString(ARG_BIG_IMAGE_URL, bigImageUrl);
		args.putInt(ARG_SAVE_FORMAT, saveFormat);
		args.putInt(ARG_INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity is not a BaseNavigationActivity and an ErrorCallback, these casts
		// throw ClassCastException.
		this.activity = (BaseNavigationActivity) activity;
		errorCallback = (ErrorCallback) activity;
	}

	public void setImageOv(ImageOv imageOv) {
		this.imageOv = imageOv;
	}

	/**
	 * The current state is reported at once, so a listener attached after loading has started
	 * still learns where things stand.
	 */
	public void setStateListener(ImageStateListener stateListener) {
		this.stateListener = stateListener;
		if (stateListener != null) {
			stateListener.onStateChanged(state);
		}
	}

	/**
	 * True from STATE_IMAGE_COMPLETE onward, including while saving or setting a wallpaper. It
	 * becomes false again after a failed load, because onLoadingFailed resets state to
	 * STATE_SHOW_THUMBNAIL.
	 */
	public boolean isLoadFinished() {
		return state != STATE_SHOW_THUMBNAIL && state != STATE_LOAD_BIG_IMAGE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView:" + hashCode());
		View v = inflater.inflate(R.layout.fragment_image_preview, container,
				false);
		smallImage = (RecyclingImageView) v.findViewById(R.id.iv_image);
		bigImage = (GestureImageView) v.findViewById(R.id.iv_big_image);
		suprise = (SupriseView) v.findViewById(R.id.suprise);
		suprise.setOnClickListener(clickListener);
		suprise.hide();
		progressText = (TextView) v.findViewById(R.id.txtProgress);
		progressContainer = v.findViewById(R.id.progressContainer);
		// The handler only has to exist before onLoadingComplete posts to it, and the full-size
		// image is not requested until onActivityCreated.
		loadThumbnail();
		disableGestures();
		handler = new PreviewHandler(this);
		return v;
	}

	private void loadThumbnail() {
		// show thumbnail
		if (!TextUtils.isEmpty(imageUrl)) {
			// With a null or empty imageUrl nothing is loaded, and the small view keeps whatever
			// its layout gives it.
			if (saveFormat == SAVE_ICON_AS_PNG) {
				DisplayOptions options = DisplayOptions.builder()
						.context(getActivity()).rotate(1);
				smallImage.setImageUrl(imageUrl, options);
			} else if (saveFormat == SAVE_WALLPAPER_AS_JPEG) {
				smallImage.setImageUrlDiskCached(imageUrl);
			} else {
				smallImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turns touch on the big image on or off (off while the launcher preview covers it).
	 */
	public void setInteractionEnabled(boolean enabled) {
		if (bigImage != null) {
			bigImage.setEnableTouch(enabled);
		}
	}

	/**
	 * All gestures start off. setInteractionEnabled can turn plain touch back on, but no shown
	 * code turns double-tap or two-finger touch back on.
	 */
	private void disableGestures() {
		// disable all gestures
		bigImage.setEnableDoubleTap(false);
		bigImage.setEnableTwoFingerTouch(false);
		bigImage.setEnableTouch(false);
	}

	private void loadBigImage() {
		Logger.debug(TAG, "loadBitImage:" + bigImageUrl);
		// The guard stops a second request while one is in flight. An empty bigImageUrl leaves
		// state at thumbnail, and no loader callback ever comes.
		if (!TextUtils.isEmpty(bigImageUrl) && state != STATE_LOAD_BIG_IMAGE) {
			state = STATE_LOAD_BIG_IMAGE;
			if (stateListener != null) {
				stateListener.onStateChanged(state);
			}
			// load big image
			if (saveFormat == SAVE_ICON_AS_PNG) {
				DisplayOptions options = DisplayOptions.builder()
						.context(getActivity()).rotate(1);
				bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				bigImage.setImageLoadingListener(this);
				bigImage.setImageLoadingProgressListener(this);
				bigImage.setImageUrl(bigImageUrl, options);
			} else if (saveFormat == SAVE_WALLPAPER_AS_JPEG) {
				DisplayOptions options = DisplayOptions.builder()
						.context(getActivity()).build();
				bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				bigImage.setImageLoadingListener(this);
				bigImage.setImageLoadingProgressListener(this);
				bigImage.setImageUrl(bigImageUrl, options);
			} else {
				DisplayOptions options = DisplayOptions.builder()
						.context(getActivity()).build();
				bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bigImage.setImageLoadingListener(this);
				bigImage.setImageLoadingProgressListener(this);
				bigImage.setImageUrl(bigImageUrl, options);
			}
		}
	}

	/**
	 * Moves the horizontal centre in proportion to state/offset. For example, with imageWidth
	 * 2000, scale 0.5 and a view 600 wide, the centre is 300 when state is 0 and 500 when state
	 * equals offset. viewWidth/2 uses integer division.
	 */
	public void adjustBigImageCenter(int state, int offset) {
		if (bitmap != null && bigImage != null) {
			float scale = bigImage.getScale();
			float realWidth = imageWidth * scale;
			int viewWidth = bigImage.getWidth();
			float dst = (float) state / offset
					* (realWidth / 2 - viewWidth / 2) + viewWidth / 2;
			bigImage.setPosition(dst, bigImage.getCenterY());
			bigImage.redraw();
		}
	}

	/**
	 * Removes all three message kinds, so no delayed hide or refresh runs after a pause or after
	 * the view is destroyed.
	 */
	private void resetSuprise() {
		if (suprise != null) {
			suprise.hide();
		}
		if (handler != null) {
			handler.removeMessages(MESSAGE_SUPRISE_DESTROY);
			handler.removeMessages(MESSAGE_SUPRISE_VISIBILITY);
			handler.removeMessages(MESSAGE_SUPRISE_NORMAL_VISIBILITY);
		}
	}

	/**
	 * Shown only while imageOv is selected and the big image is complete. Once shown, it hides
	 * itself after 10 s and clears the selection. When getUserVisibleHint() is false, it is hidden and the timed
	 * hide is cancelled.
	 */
	final void refreshSuprise() {
		if (suprise != null) {
			if (imageOv != null) {
				if (!imageOv.isSelected()) {
					suprise.hide();
					return;
				}
				if (state != STATE_IMAGE_COMPLETE) {
					suprise.hide();
					return;
				}
				boolean supriseGone = getUserVisibleHint();
				// If the page is visible and the overlay is already showing with no touch hint,
				// neither branch runs, and the pending timed hide is left as it is.
				if (suprise.showTouchHint() || (supriseGone && !suprise.isVisibleToUser())) {
					suprise.show();
					scheduleSuprise(true);
					ActionDataManager.putInt(activity.getApplicationContext(), 82331428);
				} else if (!supriseGone) {
					suprise.hide();
					scheduleSuprise(false);
				}
			}
		}
	}

	/**
	 * The varargs array travels as msg.obj, but PreviewHandler reads only msg.what.
	 */
	public void sendHandlerMessage(int wht, Object... objs) {
		handler.obtainMessage(wht, objs).sendToTarget();
	}

	/**
	 * Each call with on set to true queues one more delayed message, and PreviewHandler answers
	 * each one with hideSuprise(true).
	 */
	private void scheduleSuprise(boolean on) {
		if (handler != null) {
			if (on) {
				Message message = handler.obtainMessage(
						MESSAGE_SUPRISE_VISIBILITY);
				handler.sendMessageDelayed(message, 10000);
			} else {
				handler.removeMessages(MESSAGE_SUPRISE_VISIBILITY);
			}
		}
	}

	/**
	 * With destroy set, imageOv is deselected, so later refreshes keep the overlay hidden; without
	 * it, the overlay is only hidden. The timer is cancelled only when imageOv is set.
	 */
	void hideSuprise(boolean destroy) {
		if (suprise != null) {
			suprise.hide();
			if (imageOv != null) {
				if (destroy) {
					imageOv.setSelected(false);
				}
				scheduleSuprise(false);
			}
		}
	}

	private void setProgressVisible(boolean visible) {
		progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current,
			int total) {
		// The division is done in float and then truncated. For example, 512 of 2048 bytes gives
		// 25, shown as "25%". Callbacks for any URI other than bigImageUrl are ignored.
		int progress = (int) ((float) current / total * 100);
		if (TextUtils.equals(imageUri, bigImageUrl)) {
			progressText.setText(StringFormatter.format("%d%%", progress));
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		if (TextUtils.equals(imageUri, bigImageUrl)) {
			// Going back to the thumbnail state lets reloadBigImage try again. The toast appears
			// only when ErrorCallback reports that this index is the current page.
			state = STATE_SHOW_THUMBNAIL;
			setProgressVisible(false);
			// show toast
			if (errorCallback.isCurrentPage(index)) {
				Toast.makeText(activity, R.string.toast_image_load_failed,
						Toast.LENGTH_SHORT).show();
			}
			// callback
			if (stateListener != null) {
				stateListener.onStateChanged(state);
			}
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			com.nostra13.universalimageloader.view.RecyclingDrawable loadedImage) {
		if (TextUtils.equals(imageUri, bigImageUrl)) {
			// state must be STATE_IMAGE_COMPLETE before the pending save or wallpaper is replayed
			// below, because both methods check it.
			state = STATE_IMAGE_COMPLETE;
			// resolve drawable
			BitmapDrawable d;
			if (loadedImage instanceof com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) {
				d = ((com.nostra13.universalimageloader.view.RecyclingBitmapDrawable) loadedImage).getBitmapDrawable();
			} else {
				// If the drawable is not a BitmapDrawable, this cast throws ClassCastException.
				d = (BitmapDrawable) loadedImage.getImageDrawable();
			}
			// update image width
			imageWidth = d.getIntrinsicWidth();
			// update bitmap
			bitmap = d.getBitmap();
			// hide progress and small image
			setProgressVisible(false);
			if (smallImage != null) {
				smallImage.setVisibility(View.GONE);
				smallImage.setImageDrawable(null);
			}
			// callback
			if (stateListener != null) {
				stateListener.onStateChanged(state);
			}
			// refresh suprise
			sendHandlerMessage(MESSAGE_SUPRISE_NORMAL_VISIBILITY);
			// save pending
			if (savePending) {
				saveImage();
			}
			if (wallpaperPending) {
				setWallpaper();
			}
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	public boolean isAttached() {
		return getContext() != null;
	}

	/**
	 * A retry happens only while state is STATE_SHOW_THUMBNAIL, which is after a failure or before
	 * any request. Any exception is swallowed.
	 */
	public void reloadBigImage() {
		if (bigImage != null) {
			try {
				if (state == STATE_SHOW_THUMBNAIL) {
					loadBigImage();
				}
			} catch (Exception e) {
				// ignored
			}
		}
	}

	/**
	 * Cancels both loads and sets both views to null, so setInteractionEnabled, reloadBigImage and
	 * the zoom checks then do nothing. With the bitmap recycled and null, saveImage and
	 * setWallpaper show their failure toasts.
	 */
	public void releaseImages() {
		// release bitmap in view
		if (smallImage != null) {
			smallImage.cancelLoad();
			smallImage.setImageDrawable(null);
			smallImage.destroyDrawingCache();
		}
		smallImage = null;
		if (bigImage != null) {
			bigImage.cancelLoad();
			bigImage.setImageDrawable(null);
			bigImage.destroyDrawingCache();
		}
		bigImage = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			imageUrl = args.getString(ARG_IMAGE_URL);
			bigImageUrl = args.getString(ARG_BIG_IMAGE_URL);
			saveFormat = args.getInt(ARG_SAVE_FORMAT);
			index = args.getInt(ARG_INDEX);
		}
		// screen size
		screenWidth = AppConfig.startIndex;
		screenHeight = AppConfig.endIndex;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The request is made here, once getActivity() is available for DisplayOptions.
		super.onActivityCreated(savedInstanceState);
		// load big image
		loadBigImage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh suprise
		if (state == STATE_IMAGE_COMPLETE) {
			sendHandlerMessage(MESSAGE_SUPRISE_NORMAL_VISIBILITY);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// reset suprise
		resetSuprise();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.debug(TAG, "onDestroyView:" + hashCode());
		// release images
		releaseImages();
		// reset suprise
		resetSuprise();
	}

	/**
	 * When the view is not zoomed, a request made during loading is not deferred; it falls through
	 * to the failure toast. The file name comes from bigImageUrl plus the extension for
	 * saveFormat.
	 */
	public void saveImage() {
		// Zoom is reset first; the save is deferred only while the big image is still loading.
		// Saving is also allowed during or after setting a wallpaper.
		if (bigImage != null && bigImage.isZoomed()) {
			bigImage.reset();
			if (state == STATE_LOAD_BIG_IMAGE) {
				savePending = true;
				return;
			}
		}
		savePending = false;
		if (isAdded() && bitmap != null && (state == STATE_IMAGE_COMPLETE || state == STATE_SETTING_WALLPAPER || state == STATE_WALLPAPER_SETTED)) {
			String name = DeviceUtils.getCacheFileName(bigImageUrl);
			if (saveFormat == SAVE_ICON_AS_PNG) {
				name += ".png";
			} else if (saveFormat == SAVE_WALLPAPER_AS_JPEG) {
				name += ".jpg";
			} else {
				name += ".jpg";
			}
			new SaveImageTask(this).execute(name);
			return;
		}
		String message = getString(R.string.toast_image_save_failed);
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same flow as saveImage, except that it is allowed only from STATE_IMAGE_COMPLETE. A request
	 * during a save or another wallpaper change gets the failure toast.
	 */
	public void setWallpaper() {
		if (bigImage != null && bigImage.isZoomed()) {
			bigImage.reset();
			if (state == STATE_LOAD_BIG_IMAGE) {
				wallpaperPending = true;
				return;
			}
		}
		wallpaperPending = false;
		if (isAdded() && bitmap != null && state == STATE_IMAGE_COMPLETE) {
			String message = getString(R.string.toast_setting_wallpaper);
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			new SetWallpaperTask(this).execute((Void) null);
			return;
		}
		String message = getString(R.string.toast_set_wallpaper_failed);
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
