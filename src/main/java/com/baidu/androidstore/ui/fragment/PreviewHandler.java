/*
 * Runs the overlay's timed messages on the looper of the thread that created it, which is the
 * fragment's view creation. It holds the fragment through a WeakReference, so a queued delayed
 * message does not keep the fragment reachable; a cleared reference makes each message do nothing.
 * Each known what code maps to exactly one fragment call.
 */
package com.baidu.androidstore.ui.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class PreviewHandler extends Handler {
	
	private final WeakReference<ImagePreviewFragment> ownerRef;
	
	PreviewHandler(ImagePreviewFragment owner) {
		ownerRef = new WeakReference<ImagePreviewFragment>(owner);
	}
	
	public ImagePreviewFragment getOwner() {
		return ownerRef.get();
	}
	
	@Override
	public void handleMessage(Message msg) {
		final int what = msg.what;
		final ImagePreviewFragment fragment = getOwner();
		switch (what) {
		// The 10 s timer message: hides the overlay and deselects imageOv.
		case ImagePreviewFragment.MESSAGE_SUPRISE_VISIBILITY:
			if (fragment != null) {
				fragment.hideSuprise(true);
			}
			break;
		case ImagePreviewFragment.MESSAGE_SUPRISE_DESTROY:
			if (fragment != null) {
				fragment.hideSuprise(false);
			}
			break;
		case ImagePreviewFragment.MESSAGE_SUPRISE_NORMAL_VISIBILITY:
			if (fragment != null) {
				fragment.refreshSuprise();
			}
			break;
		}
		// Unknown what codes match no case and reach only the base handler.
		super.handleMessage(msg);
	}
}
