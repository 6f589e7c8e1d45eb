/*
 * Event that wraps a single integer search code for posting.
 */
package com.baidu.androidstore.appsearch.event;

public class SearchCode {
	private int code;

	public SearchCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
