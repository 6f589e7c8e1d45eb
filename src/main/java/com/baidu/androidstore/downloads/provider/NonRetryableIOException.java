/*
 * IOException that the retry handler blacklists, so requests failing with it stop.
 */
package com.baidu.androidstore.downloads.provider;

import java.io.IOException;

public class NonRetryableIOException extends IOException {

    public NonRetryableIOException(String message) {
        super(message);
    }
}
