/*
 * Receives a UserRequest's outcome as a success flag plus a message.
 */
package com.baidu.androidstore.user;

public interface RequestCallback {

	public void onResult(UserRequest request, boolean success, String message);
}
