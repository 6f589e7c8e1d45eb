/*
 * Callback for clicks on links made by FeedbackHelper, given the clicked view and the link's URL.
 */
package com.baidu.androidstore.feedback;

import android.view.View;

public interface UrlClickListener {
	public void onUrlClick(View widget, String url);
}
