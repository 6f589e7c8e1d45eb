/*
 * Mutable holder for a feedback note: type, title, content, contact, an attached File and an image
 * path. The file and the image path are set and read separately, and nothing keeps them in step.
 * No setter validates its value.
 */
package com.baidu.androidstore.feedback.model;

import java.io.File;

public class FeedbackNote {
	private int type;
	private String title;
	private String content;
	private String contact;
	private File file;
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContact() {
		return contact;
	}

	public File getFile() {
		return file;
	}
}
