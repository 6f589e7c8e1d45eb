/*
 * Checked exception that tags a failure with an ErrorType and keeps an optional cause; type is a
 * public, writable field.
 */
package com.baidu.androidstore.net.request;

public class RequestException extends Exception {
    public ErrorType type;

    public RequestException(ErrorType type, String message) {
        super(message);
        this.type = type;
    }

    public RequestException(ErrorType type, String message, Throwable throwable) {
        super(message, throwable);
        this.type = type;
    }
}
