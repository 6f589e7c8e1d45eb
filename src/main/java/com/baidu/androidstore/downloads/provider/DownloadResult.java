package com.baidu.androidstore.downloads.provider;

/**
 * The outcome of one attempt: the status to store, the attempt's state and its error message.
 */
class DownloadResult {

    final int status;
    final DownloadRequestState state;
    final String message;

    DownloadResult(int status, DownloadRequestState state, String message) {
        this.status = status;
        this.state = state;
        this.message = message;
    }

    @Override
    public String toString() {
        return "[status=" + status + " message=" + message + "]";
    }
}
