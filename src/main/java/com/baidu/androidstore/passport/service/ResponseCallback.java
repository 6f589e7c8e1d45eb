/*
 * Receives the executer that ran the request, whether it succeeded, and the response body (empty,
 * or possibly null, on failure).
 */
package com.baidu.androidstore.passport.service;

public interface ResponseCallback {
	void onResult(HttpExecuter httpExecuter, boolean result, String response);
}
