/*
 * SocketException carrying a file, which the retry handler deletes, when it exists, before
 * retrying the request.
 */
package com.baidu.androidstore.downloads.provider;

import java.io.File;
import java.net.SocketException;

public class FileRetryException extends SocketException {

    public File file;

    public FileRetryException(String detailMessage, File file) {
        super(detailMessage);
        this.file = file;
    }
}
