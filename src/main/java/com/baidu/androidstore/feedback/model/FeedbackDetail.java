/*
 * Serializable holder for one detail item with a level, title, body and source; the setters store
 * values as given, with no checks.
 */
package com.baidu.androidstore.feedback.model;

import java.io.Serializable;

public class FeedbackDetail implements Serializable {
	private int level;
	private String title;
	private String body;
	private String source;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
