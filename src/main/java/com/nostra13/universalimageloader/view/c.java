package com.nostra13.universalimageloader.view;

import android.view.View;

import com.baidu.androidstore.lifecycle.Releasable;

/**
 * Forwards progress to the view's listener until release() drops the view reference.
 */
class c implements Releasable, com.nostra13.universalimageloader.b.f.b {
	
	private RecyclingImageView a;
	
	public c(RecyclingImageView imageView) {
		this.a = imageView;
	}

	@Override
	public void a(String uri, View view, int current, int total) {
		if(a != null && a.k_2 != null) {
			a.k_2.a(uri, view, current, total);
		}
	}

	@Override
	public void release() {
		a = null;
	}

}
