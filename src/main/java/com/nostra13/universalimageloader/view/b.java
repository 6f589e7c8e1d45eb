package com.nostra13.universalimageloader.view;

import android.view.View;

import com.baidu.androidstore.lifecycle.Releasable;

/**
 * Forwards load events to the view's listener. After release(), every event is dropped and the
 * view is no longer referenced.
 */
class b implements Releasable, com.nostra13.universalimageloader.core.listener.DrawableLoadingListener {

	private RecyclingImageView a;

	public b(RecyclingImageView imageView) {
		this.a = imageView;
	}

	@Override
	public void onLoadingStarted(String uri, View view) {
		if (a != null && a.j != null) {
			a.j.onLoadingStarted(uri, view);
		}
	}

	@Override
	public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
		if (a != null) {
			// Clearing d on failure, success or cancel lets h() reload again.
			a.d = false;
			if(a.j != null) {
				a.j.onLoadingFailed(uri, view, reason);
			}
		}
	}

	@Override
	public void onLoadingComplete(String uri, View view, RecyclingDrawable imageDrawable) {
		if (a != null) {
			a.d = false;
			// Marks that an image has loaded once; h() reloads only after this.
			if (!a.f_3) {
				a.f_3 = true;
			}
			if (a.j != null) {
				a.j.onLoadingComplete(uri, view, imageDrawable);
			}
		}
	}

	@Override
	public void onLoadingCancelled(String uri, View view) {
		if (a != null) {
			a.d = false;
			if(a.j != null) {
				a.j.onLoadingCancelled(uri, view);
			}
		}
	}

	@Override
	public void release() {
		a = null;
	}
}
