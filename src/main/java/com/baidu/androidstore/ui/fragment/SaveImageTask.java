/*
 * Writes the fragment's current bitmap to a file in the download directory on a background thread,
 * then has the media scanner index it. onPreExecute marks the fragment as saving. onPostExecute
 * shows a toast and puts state back to STATE_IMAGE_COMPLETE, but reports STATE_SAVED_IMAGE to the
 * listener whether or not the write succeeded. The format follows fragment.saveFormat, in the same
 * way as the extension chosen in saveImage.
 */
package com.baidu.androidstore.ui.fragment;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.AsyncWorker;
import com.baidu.androidstore.utils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;

class SaveImageTask extends AsyncWorker<String, Void, Boolean> {
	
	final ImagePreviewFragment fragment;
	private File savedFile;
	
	SaveImageTask(ImagePreviewFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		super.doInBackground(params);
		boolean success = false;
		try {
			File saveDir = DeviceUtils.getDownloadDir();
			// The directory is created if it is missing. A null directory, or a failed mkdirs,
			// returns false without throwing.
			boolean exists = saveDir != null &&
					(saveDir.isDirectory() || saveDir.mkdirs());
			if (exists) {
				savedFile = DeviceUtils.createFile(saveDir, params[0]);
				if (savedFile == null) {
					success = false;
				} else {
					Bitmap.CompressFormat format;
					if (fragment.saveFormat == ImagePreviewFragment.SAVE_ICON_AS_PNG) {
						format = Bitmap.CompressFormat.PNG;
					} else if (fragment.saveFormat == ImagePreviewFragment.SAVE_WALLPAPER_AS_JPEG) {
						format = Bitmap.CompressFormat.JPEG;
					} else {
						format = Bitmap.CompressFormat.JPEG;
					}
					FileOutputStream os = new FileOutputStream(savedFile);
					try {
						// Quality 100 is ignored for PNG. Any exception, including one from close
						// in the finally block, makes the result false.
						success = fragment.bitmap.compress(format, 100, os);
						os.flush();
					} finally {
						os.close();
					}
				}
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.state = ImagePreviewFragment.STATE_SAVING_IMAGE;
		if (fragment.stateListener != null) {
			fragment.stateListener.onStateChanged(fragment.state);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// If the fragment has been removed, no toast or scan happens and state is left as it is.
		if (fragment.isAdded()) {
			if (result) {
				// scan save file
				MediaScannerConnection.scanFile(fragment.activity,
						new String[] { savedFile.getAbsolutePath() }, null,
						null);
				// show toast
				String message = fragment.getString(R.string.toast_image_saved,
						savedFile.getParent());
				Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
			} else {
				String message = fragment.getString(R.string.toast_image_save_failed);
				Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
			}
			// update state
			fragment.state = ImagePreviewFragment.STATE_IMAGE_COMPLETE;
			// notify state
			if (fragment.stateListener != null) {
				fragment.stateListener.onStateChanged(ImagePreviewFragment.STATE_SAVED_IMAGE);
			}
		}
	}
}
