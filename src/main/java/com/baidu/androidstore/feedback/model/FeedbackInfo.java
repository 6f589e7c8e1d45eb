/*
 * Public-field record for one feedback entry. FeedbackReceiver reads hasImage and isRead, and
 * FeedbackRequest copies contact, content and userId.
 */
package com.baidu.androidstore.feedback.model;

public class FeedbackInfo {
	public String reply;
	public String userId;
	public String content;
	public boolean hasImage;
	public boolean hasAttachment;
	public long sendTime;
	public String contact;
	public boolean isRead;
	public String replyTime;
	public String title;
	public long timestamp = -1;
}
