/*
 * SocketException, and so retried, whose waitMillis replaces the handler's default pause before
 * the retry.
 */
package com.baidu.androidstore.downloads.provider;

import java.net.SocketException;

public class RetryAfterException extends SocketException {

    public int waitMillis;

    public RetryAfterException(String detailMessage, int waitMillis) {
        super(detailMessage);
        this.waitMillis = waitMillis;
    }
}
