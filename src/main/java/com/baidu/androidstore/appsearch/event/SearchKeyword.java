/*
 * Event that carries a keyword; hasText is true only when the trimmed text is non-empty.
 */
package com.baidu.androidstore.appsearch.event;

public class SearchKeyword {
	private String text;

	public SearchKeyword(String keyword) {
		this.text = keyword;
	}

	public String getText() {
		return text;
	}

	public boolean hasText() {
		return text != null && text.trim().length() > 0;
	}
}
