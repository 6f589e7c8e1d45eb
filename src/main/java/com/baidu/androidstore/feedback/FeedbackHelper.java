package com.baidu.androidstore.feedback;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class FeedbackHelper {
	UrlClickListener listener;

	/**
	 * Replaces the URL spans of the view's text with spans that report clicks to the listener
	 * @param openUrl  
	 *               whether a click also opens the URL
	 * @param targetView
	 *            the view whose text holds the links
	 * @param listener
	 *            A listener for clicking
	 */
	public void applyLinkHandler(boolean openUrl, TextView targetView, UrlClickListener listener) {
		// Every span made by this helper reads this field at click time, so a later call replaces
		// the listener for links set up earlier too.
		this.listener = listener;
		if (targetView != null && targetView.getText() != null && targetView.getText() instanceof Spanned) {
			try {
				Spanned spans = (Spanned) targetView.getText();
				URLSpan[] spanArr = spans.getSpans(0, spans.length(), URLSpan.class);
				// The builder copies the text, so the offsets read from the old spans stay valid
				// for the new spans below.
				SpannableStringBuilder style = new SpannableStringBuilder(spans);
				// This drops all spans, not only the links, so other styling on the text is lost.
				style.clearSpans();
				for (URLSpan span : spanArr) {
					MyUrlSpan myURLSpan = new MyUrlSpan(this, openUrl, span.getURL());
					style.setSpan(myURLSpan, spans.getSpanStart(span), spans.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// If anything throws, the view keeps its old text.
				targetView.setText(style);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the link's URL but reports clicks to the helper's listener. When openUrl is false, the link
	 * is not opened.
	 */
	private static class MyUrlSpan extends URLSpan {
		final FeedbackHelper helper;
		private boolean openUrl;

		public MyUrlSpan(FeedbackHelper helper, boolean openUrl, String src) {
			super(src);
			this.helper = helper;
			this.openUrl = openUrl;
		}

		@Override
		public void onClick(View widget) {
			// The listener runs before the default action that opens the URL.
			if(helper.listener != null) {
				helper.listener.onUrlClick(widget, getURL());
			}
			if(openUrl) {
				super.onClick(widget);
			}
		}

	}
}
