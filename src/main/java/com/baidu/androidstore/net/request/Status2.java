package com.baidu.androidstore.net.request;

/**
 * A request starts PENDING. setStatus is package-private, so only this package moves the status
 * along.
 */
public enum Status2 {
    PENDING,
    RUNNING,
    FINISHED;
}
