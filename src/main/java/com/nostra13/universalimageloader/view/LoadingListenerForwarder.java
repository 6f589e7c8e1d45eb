package com.nostra13.universalimageloader.view;

import android.view.View;

import com.baidu.androidstore.lifecycle.Releasable;

/**
 * Forwards load events to the view's listener. After release(), every event is dropped and the
 * view is no longer referenced.
 */
class LoadingListenerForwarder implements Releasable, com.nostra13.universalimageloader.core.listener.DrawableLoadingListener {

	private RecyclingImageView imageView;

	public LoadingListenerForwarder(RecyclingImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onLoadingStarted(String uri, View view) {
		if (imageView != null && imageView.j != null) {
			imageView.j.onLoadingStarted(uri, view);
		}
	}

	@Override
	public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
		if (imageView != null) {
			// Clearing d on failure, success or cancel lets h() reload again.
			imageView.d = false;
			if(imageView.j != null) {
				imageView.j.onLoadingFailed(uri, view, reason);
			}
		}
	}

	@Override
	public void onLoadingComplete(String uri, View view, RecyclingDrawable imageDrawable) {
		if (imageView != null) {
			imageView.d = false;
			// Marks that an image has loaded once; h() reloads only after this.
			if (!imageView.f_3) {
				imageView.f_3 = true;
			}
			if (imageView.j != null) {
				imageView.j.onLoadingComplete(uri, view, imageDrawable);
			}
		}
	}

	@Override
	public void onLoadingCancelled(String uri, View view) {
		if (imageView != null) {
			imageView.d = false;
			if(imageView.j != null) {
				imageView.j.onLoadingCancelled(uri, view);
			}
		}
	}

	@Override
	public void release() {
		imageView = null;
	}
}
