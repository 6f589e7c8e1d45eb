/*
 * Checked exception for download failures that carries a numeric error code and, optionally, the
 * IOException behind it; a second constructor also records a cause.
 */
package com.baidu.androidstore.downloads.provider;

import java.io.IOException;

class DownloadException extends Exception {

    public DownloadResult response;
    public int code;
    public IOException ioException;

    public DownloadException(int code, String message, IOException ioException) {
        super(message);
        this.code = code;
        this.ioException = ioException;
    }

    public DownloadException(int code, String message,
                             Throwable t, IOException ioException) {
        super(message, t);
        this.code = code;
        this.ioException = ioException;
    }
}
