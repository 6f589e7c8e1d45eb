/*
 * Event that carries search text with an optional start and end index; getText returns the text
 * trimmed.
 */
package com.baidu.androidstore.appsearch.event;

public class SearchTextItem {
	private String text;
	private int start;
	private int end;

	public SearchTextItem(String text) {
		// Uses -1 for both indices when no range is given.
		this(text, -1, -1);
	}

	public SearchTextItem(String text, int start, int end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	public String getText() {
		return text.trim();
	}

	public int getEnd() {
		return end;
	}

	public boolean hasText() {
		return text != null && text.trim().length() > 0;
	}
}
