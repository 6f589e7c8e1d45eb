package com.nostra13.universalimageloader.b.f;

import android.view.View;

import com.nostra13.universalimageloader.view.d;

/**
 * No-op implementation of every loading event, so a subclass overrides only the events it needs.
 */
public class c implements a_2 {
	@Override
	public void a(String uri, View view) {
	}

	@Override
	public void a(String uri, View view, com.nostra13.universalimageloader.b.a.b reason) {
	}

	@Override
	public void a(String uri, View view, d imageDrawable) {
	}

	@Override
	public void b(String uri, View view) {
	}
}
