/*
 * Relays download progress from the loader to the progress listener set on a RecyclingImageView;
 * after release() clears the view reference, updates are dropped and the view is no longer held.
 */
package com.nostra13.universalimageloader.view;

import android.view.View;

import com.baidu.androidstore.lifecycle.Releasable;

/**
 * Forwards progress to the view's listener until release() drops the view reference.
 */
class ProgressListenerForwarder implements Releasable, com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
	
	private RecyclingImageView imageView;
	
	public ProgressListenerForwarder(RecyclingImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onProgressUpdate(String uri, View view, int current, int total) {
		// Either null drops the update silently.
		if(imageView != null && imageView.progressListener != null) {
			imageView.progressListener.onProgressUpdate(uri, view, current, total);
		}
	}

	@Override
	public void release() {
		imageView = null;
	}

}
