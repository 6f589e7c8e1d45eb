/*
 * Sets the fragment's bitmap as the system wallpaper on a background thread. When its height
 * differs from fragment.screenHeight, it first makes a scaled copy of that height with the same
 * aspect ratio. onPreExecute marks the fragment as setting a wallpaper. onPostExecute recycles the
 * copy, shows a toast, puts state back to STATE_IMAGE_COMPLETE and reports STATE_WALLPAPER_SETTED
 * to the listener.
 */
package com.baidu.androidstore.ui.fragment;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.AsyncWorker;
import com.baidu.androidstore.utils.Logger;

class SetWallpaperTask extends AsyncWorker<Void, Void, Boolean> {

	private Bitmap scaledBitmap;
	final ImagePreviewFragment fragment;
	private volatile boolean scaled = false;
	
	SetWallpaperTask(ImagePreviewFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		super.doInBackground(params);
		boolean success = false;
		try {
			// image width & height
			int w = fragment.bitmap.getWidth();
			int h = fragment.bitmap.getHeight();
			Logger.debug("ImagePreviewFragment", "setWallpaper bitmap w:"
					+ w + " h:" + h + " screen height:" + fragment.screenHeight);
			// For example, a 1000x2000 bitmap with screenHeight 1000 gives percent 0.5 and a
			// 500x1000 copy. Images shorter than the screen are scaled up the same way.
			if (h != fragment.screenHeight) {
				scaled = true;
				int height = fragment.screenHeight;
				float percent = (float) fragment.screenHeight / h;
				int width = (int) (percent * w);
				Logger.debug("ImagePreviewFragment", "createScaledBitmap w:"
						+ width + " h:" + height);
				scaledBitmap = Bitmap.createScaledBitmap(fragment.bitmap, width,
						height, true);
				w = width;
				h = height;
			}
			// set wallpaper
			WallpaperManager manager = WallpaperManager.getInstance(fragment.activity);
			// The suggested size is never smaller than the screen. In the example above, with
			// screenWidth 720 it becomes 720x1000.
			if (w < fragment.screenWidth) {
				w = fragment.screenWidth;
			}
			if (h < fragment.screenHeight) {
				h = fragment.screenHeight;
			}
			manager.suggestDesiredDimensions(w, h);
			manager.setBitmap(scaledBitmap != null ? scaledBitmap : fragment.bitmap);
			success = true;
		} catch (Exception e) {
			// Catching Error also covers an OutOfMemoryError from making the scaled copy; any
			// failure returns false.
			success = false;
		} catch (Error e) {
			// handle OOM
			success = false;
		}
		return success;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.state = ImagePreviewFragment.STATE_SETTING_WALLPAPER;
		if (fragment.stateListener != null) {
			fragment.stateListener.onStateChanged(fragment.state);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Only the scaled copy is recycled, and that happens before the isAdded check, so it is
		// freed even if the fragment is gone. The original bitmap belongs to the fragment and is
		// left alone.
		if (scaled && scaledBitmap != null) {
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		if (fragment.isAdded()) {
			if (result) {
				// show toast
				String message = fragment.getString(R.string.toast_set_wallpaper_success);
				Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
			} else {
				String message = fragment.getString(R.string.toast_set_wallpaper_failed);
				Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
			}
			// update state
			fragment.state = ImagePreviewFragment.STATE_IMAGE_COMPLETE;
			// notify state
			if (fragment.stateListener != null) {
				fragment.stateListener.onStateChanged(ImagePreviewFragment.STATE_WALLPAPER_SETTED);
			}
		}
	}
}
