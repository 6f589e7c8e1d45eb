package com.nostra13.universalimageloader.view;

import android.view.View;

import com.baidu.androidstore.lifecycle.Releasable;

/**
 * Forwards progress to the view's listener until release() drops the view reference.
 */
class c implements Releasable, com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
	
	private RecyclingImageView a;
	
	public c(RecyclingImageView imageView) {
		this.a = imageView;
	}

	@Override
	public void onProgressUpdate(String uri, View view, int current, int total) {
		if(a != null && a.k_2 != null) {
			a.k_2.onProgressUpdate(uri, view, current, total);
		}
	}

	@Override
	public void release() {
		a = null;
	}

}
