/*
 * Lifecycle state of a Request, starting at PENDING; only Request.setStatus changes it.
 */
package com.baidu.androidstore.net.request;

public enum RequestStatus {
    PENDING,
    RUNNING,
    FINISHED;
}
