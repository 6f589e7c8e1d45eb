/*
 * Event that carries a keyword; isBlank is true for null, empty or whitespace-only text.
 */
package com.baidu.androidstore.appsearch.event;

public class EmptyKeyword {
	private String text;

	public EmptyKeyword(String keyword) {
		this.text = keyword;
	}

	public String getText() {
		return text;
	}

	public boolean isBlank() {
		return text == null || text.trim().length() == 0;
	}
}
