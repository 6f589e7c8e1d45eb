/*
 * Apache HttpClient retry policy for downloads that decides whether a failed request is retried
 * and, if so, blocks the calling thread before the next attempt. The attempt count is capped
 * first, then the exception is matched by instance checks against a whitelist and then a
 * blacklist; anything in neither list is retried. Before retrying, a partial file attached to a
 * FileRetryException is deleted, and the pause comes from the exception itself when it carries its
 * own wait.
 */
package com.baidu.androidstore.downloads.provider;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

import com.baidu.androidstore.utils.Logger;

class DownloadRetryHandler implements HttpRequestRetryHandler {

    /**
     * The whitelist is consulted before the blacklist, so a type matching both is retried.
     */
    private static final HashSet<Class<?>> whiteList = new HashSet<>();
    private static final HashSet<Class<?>> blackList = new HashSet<>();

    static {
        whiteList.add(NoHttpResponseException.class);
        whiteList.add(UnknownHostException.class);
        whiteList.add(SocketException.class);
        whiteList.add(FileRetryException.class);
        blackList.add(InterruptedIOException.class);
        blackList.add(SSLException.class);
        blackList.add(NonRetryableIOException.class);
    }

    private final int maxRetries;
    private final int retryDelay;

    public DownloadRetryHandler(int maxRetries, int retryDelay) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
    }

    /**
     * isInstance makes subclasses match too, so FileRetryException and RetryAfterException both
     * match SocketException; null never matches.
     */
    protected boolean matchesAny(HashSet<Class<?>> set, Throwable thrower) {
        if (thrower == null) {
            return false;
        }
        Iterator<Class<?>> iterator = set.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isInstance(thrower)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean retryRequest(IOException ioe, int exeCount, HttpContext context) {
        boolean retry = true;
        Logger.log("RetryHandler", "retryRequest ioe:" + ioe + " exeCount:" + exeCount + " context:" + context);
        // With maxRetries 3, execution counts 1 to 3 may retry and count 4 stops, whatever the
        // exception.
        if (exeCount > maxRetries) {
            Logger.log("RetryHandler", "executionCount:" + exeCount + " >  maxRetries:" + maxRetries);
            retry = false;
        } else if (matchesAny(whiteList, ioe)) {
            Logger.log("RetryHandler", "in whiteList return true");
        } else if (matchesAny(blackList, ioe)) {
            Logger.log("RetryHandler", "in blackList return false");
            retry = false;
        }
        Logger.log("RetryHandler", "retry:" + retry + " mills:" + retryDelay);
        if (retry) {
            if (FileRetryException.class.isInstance(ioe)) {
                FileRetryException fileRetry = (FileRetryException) ioe;
                if (fileRetry.file != null && fileRetry.file.exists()) {
                    Logger.log("RetryHandler", "retry and delete file:" + fileRetry.file);
                    fileRetry.file.delete();
                }
            }
            int wait = retryDelay;
            // The exception's own wait replaces the configured delay.
            if (ioe instanceof RetryAfterException) {
                wait = ((RetryAfterException) ioe).waitMillis;
            }
            Logger.log("RetryHandler", "retry wait:" + wait);
            // Sleeps on the thread executing the request, which delays the next attempt rather
            // than scheduling it.
            SystemClock.sleep(wait);
        } else if (ioe != null) {
            ioe.printStackTrace();
        }
        return retry;
    }
}
