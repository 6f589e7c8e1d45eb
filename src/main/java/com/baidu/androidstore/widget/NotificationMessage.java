/*
 * Single dot message with a manager-assigned id, an auto-remove flag and a description.
 */
package com.baidu.androidstore.widget;

public class NotificationMessage {
	int id;
	public boolean autoRemove;
	public String description = "";
}
