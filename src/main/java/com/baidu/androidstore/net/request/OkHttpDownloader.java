/*
 * Runs HTTP requests over connections opened by an OkHttpClient and reports each stage to the
 * listener inherited from RequestHandler. enqueue or onProgress hands a PENDING request to one of
 * two executors by priority, while onStart runs it on the caller's thread. Either way runTask sets
 * the task up, tries the response cache, then opens, configures, connects, uploads, reads the
 * status and streams the body. Between stages checkCancelled stops the run when the task is
 * cancelled or init has not been called yet. GET responses are read from and written to the shared
 * ResponseCache instance.
 */
package com.baidu.androidstore.net.request;

import android.content.Context;

import com.baidu.androidstore.cache.CacheReader;
import com.baidu.androidstore.cache.CacheWriter;
import com.baidu.androidstore.cache.IoUtil;
import com.baidu.androidstore.cache.ResponseCache;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.ConnectionState;
import com.baidu.androidstore.settings.CacheConstants;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.squareup.okhttp.OkHttpClient;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;

public class OkHttpDownloader extends RequestHandler {
    private static final String TAG = OkHttpDownloader.class.getSimpleName();

    /**
     * Only init sets this to true. Until then checkCancelled treats every task as cancelled, so
     * runTask takes the cancel path.
     */
    private volatile boolean contextReady;
    /**
     * Guards the write in init; reads of contextReady rely on the field being volatile.
     */
    private final Object lock = new Object();

	private OkHttpClient urlOpener;
	private CacheKey requestHelper;

    /**
     * Runs requests whose priority is anything other than 1, on four fixed threads.
     */
    private ExecutorService normalExecutor = null;
    /**
     * Runs requests with priority 1, using the pool built by createPool.
     */
    private ExecutorService priorityExecutor = null;

	public OkHttpDownloader() {
        super();
        contextReady = false;
        normalExecutor = Executors.newFixedThreadPool(4);
        priorityExecutor = createPool(2);
		urlOpener = new OkHttpClient();
        requestHelper = new CacheKey(this);
    }

    /**
     * Builds a pool with no core threads and an unbounded task queue; idle threads end after 60
     * seconds.
     */
    public static ExecutorService createPool(int maxNumThreads) {
        return new ThreadPoolExecutor(0, maxNumThreads,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 200 and 206 stream the body between onDownloadBegin and onDownloadEnd with fromCache false.
     * 404 and the listed 5xx codes raise ERROR_SERVER. Any other code, for example 302 or 403,
     * raises ERROR_UNKNOWN_RESPONSE with the code in the message.
     */
    private void dispatchResponse(int responseCode, Request task) throws RequestException {
        switch (responseCode) {
            case 200:
            case 206:
                if (listener != null) {
                    listener.onDownloadBegin(this, task, false);
                }

                downloadResponse(task);
                if (listener != null) {
                    listener.onDownloadEnd(this, task, false);
                }
				return;
            case 404:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
                throw new RequestException(ErrorType.ERROR_SERVER,
                        "svr err:" + responseCode);
            default:
                throw new RequestException(ErrorType.ERROR_UNKNOWN_RESPONSE,
                        "unknown code:" + responseCode);
        }
    }

    /**
     * Throws a cancel error when the handler is not initialised or the task was cancelled.
     */
    private void checkCancelled(Request task, String where) throws RequestException {
        if (!contextReady || task.isCancel()) {
            throw new RequestException(ErrorType.ERROR_CANCEL,
                    "cancel execute after: " + where);
        }
    }

    /**
     * Writes the POST body to the connection, plain or gzip-compressed. An HttpEntity takes
     * precedence over the raw content bytes, and nothing is written when neither is set. Progress
     * is reported once, after the whole body, with sent and total both equal to getBodyLength.
     */
    private void upload(Request task, boolean gzip) throws RequestException {
        DataOutputStream dataOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;

        try {
            HttpURLConnection conn = task.getConnection();

            long totalBytes = getBodyLength(task);

            if (!gzip) {
                dataOutputStream = new DataOutputStream(conn.getOutputStream());

                if (task.getHttpEntity() != null) {
                    task.getHttpEntity().writeTo(dataOutputStream);
                    dataOutputStream.flush();
                } else {
                    if (task.getContent() != null) {
                        dataOutputStream.write(task.getContent());
                        dataOutputStream.flush();
                    }
                }
            } else {
                dataOutputStream = new DataOutputStream(conn.getOutputStream());
                gzipOutputStream = new GZIPOutputStream(dataOutputStream);

                if (task.getHttpEntity() != null) {
                    task.getHttpEntity().writeTo(gzipOutputStream);
                    gzipOutputStream.flush();
                    // finish writes the gzip trailer; without it the server would receive a
                    // truncated stream.
                    gzipOutputStream.finish();
                } else {
                    if (task.getContent() != null) {
                        gzipOutputStream.write(task.getContent());
                        gzipOutputStream.flush();
                        gzipOutputStream.finish();
                    }
                }
            }

            // This check comes before the progress report, so a task cancelled during the write
            // gets no progress callback.
            checkCancelled(task, "Post-Upload");

            if (listener != null) {
                listener.onUploadProgress(this, task, totalBytes, totalBytes);
            }
        } catch (IOException e) {
            // Only I/O failures become ERROR_UPLOAD; a cancel RequestException from checkCancelled
            // passes through unchanged.
            throw new RequestException(ErrorType.ERROR_UPLOAD, "upload err:" + e.getMessage(), e);
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (gzipOutputStream != null) {
                try {
                    gzipOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Applies the task's timeouts, and for POST enables output and sends Content-Length when it is
     * known.
     */
    private void configureConnection(HttpURLConnection conn, Request task) throws ProtocolException {
        conn.setConnectTimeout(task.getConnectionTimeOut());
        conn.setReadTimeout(task.getReadTimeOut());

        // Mark as a POST request so that the URLConnection object will pass HTTP
        // POST requests to the remote server.
        if (task.getMethod() == HttpMethod.METHOD_POST) {
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            // No length is sent for a gzip body, because its compressed size is not known before
            // writing. A negative (unknown) entity length is skipped too. Example: 120 raw content
            // bytes give Content-Length 120.
            if (!task.isGzipPostContent() && getBodyLength(task) >= 0) {
                conn.setRequestProperty("Content-Length", String.valueOf(getBodyLength(task)));
            }
        }
    }

    /**
     * A connect failure becomes ERROR_CONNECT; STATE_CONNECTED is reported only when connect
     * returns normally.
     */
    private void connect(HttpURLConnection conn, Request task) throws RequestException {
        if (listener != null) {
            listener.onStateChanged(this, task, ConnectionState.STATE_CONNECTING);
        }

        try {
            conn.connect();
        } catch (IOException e) {
            throw new RequestException(ErrorType.ERROR_CONNECT, "cnt_ioe:" + e.getMessage(), e);
        }

        if (listener != null) {
            listener.onStateChanged(this, task, ConnectionState.STATE_CONNECTED);
        }
    }

    /**
     * Stores the code on the task and reports it before runTask dispatches on it; an I/O failure
     * here becomes ERROR_RESPONSE.
     */
    private int readResponseCode(HttpURLConnection conn, Request task) throws RequestException {
        int responseCode = 0;
        try {
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            throw new RequestException(ErrorType.ERROR_RESPONSE, "rsp_ioe:" + e.getMessage(), e);
        }

        task.setHttpCode(responseCode);

        if (listener != null) {
            listener.onResponseCode(this, task, responseCode);
        }

        return responseCode;
    }

    /**
     * Reads the connection back from the task, so this must run after openConnection and before
     * connect.
     */
    private void addHeaders(Request task) {
        for (Map.Entry<String, String> entry : task.getHeaders().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            task.getConnection().addRequestProperty(key, value);
        }
    }
    
    /**
     * Returns the entity's reported length if there is an entity, otherwise the content array
     * length, or 0 when there is no body.
     */
    private long getBodyLength(Request task) {
        long length = 0;
        HttpEntity httpEntity = task.getHttpEntity();
        if (httpEntity != null) {
            length = httpEntity.getContentLength();
        } else {
            byte[] body = task.getContent();
            if (body != null) {
                length = body.length;
            }
        }
        return length;
    }

    private void prepareTask(Request task) {
        task.onSetup();
        if (listener != null) {
            listener.onSetup(this, task);
        }
    }

    /**
     * On a hit, readFromResponseCache has already delivered the data; this only adds onDownloadEnd
     * with fromCache true.
     */
    private boolean tryCachedResponse(Request task) {
        if (readFromResponseCache(task)) {
            /* hit response cache */
            if (listener != null) {
                listener.onDownloadEnd(this, task, true);
            }
            return true;
        }

        return false;
    }

    /**
     * A bad URL becomes ERROR_MALFORMEDURL. The connection is stored on the task because later
     * steps read it from there.
     */
    private HttpURLConnection openConnection(Request task) throws RequestException {
        URL url = null;
        try {
            url = new URL(task.getUrl());
        } catch (MalformedURLException e) {
            throw new RequestException(ErrorType.ERROR_MALFORMEDURL, "url err:" + e.getMessage(), e);
        }
        
		HttpURLConnection conn = urlOpener.open(url);
		task.setConnection(conn);
        return conn;
    }

    /**
     * Only POST requests send a body; other methods go straight on to reading the response.
     */
    private void uploadBody(Request task) throws RequestException {
        /* upload body data if need */
        if (task.getMethod() == HttpMethod.METHOD_POST) {
            upload(task, task.isGzipPostContent());
            if (listener != null) {
                listener.onUploaded(this, task);
            }
        }
    }

    /**
     * Drives one request through every stage and returns 1 for success or a cache hit, 2 for an
     * error and 3 for a cancel. Every exit passes through the finally block, which disconnects any
     * opened connection, marks the task FINISHED and calls onFinish last.
     */
    final int runTask(Request task) {
        int ret = 1;
        HttpURLConnection conn = null;

        try {
            if (listener != null) {
                listener.onTaskStart(this, task);
            }

            checkCancelled(task, "TaskStarted");

            /* setup task */
            prepareTask(task);
            checkCancelled(task, "TaskSetup");

            /*try cache */
            if (tryCachedResponse(task)) {
                ret = 1;
                return ret;
            }

            /* open url connection */
            conn = openConnection(task);

            /* configure connection */
            configureConnection(conn, task);

            /* add request properties */
            addHeaders(task);

            checkCancelled(task, "ConnectionSetup");

            /* connect to server */
            connect(conn, task);
            checkCancelled(task, "Connected");

            /* upload request body */
            uploadBody(task);
            checkCancelled(task, "Uploaded");

            /* read response code to ensure the request is successfully received */
            int responseCode = readResponseCode(conn, task);
            checkCancelled(task, "Responded");

            /* process response according to response code */
            dispatchResponse(responseCode, task);

            ret = 1;
        } catch(RequestException e) {
            // A cancel is reported through onCancel instead of onError.
            if (e.type == ErrorType.ERROR_CANCEL) {
                if (listener != null) {
                    listener.onCancel(this, task);
                }
                ret = 3;
            } else {
                /* pass error */
                if (listener != null) {
                    listener.onError(this, task, e.type, e);
                }
                ret = 2;
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(this, task, ErrorType.ERROR_UNKNOWN, t);
            }
            ret = 2;
        } finally {
            // Disconnect errors are ignored so the task is still marked FINISHED and onFinish
            // still runs.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Throwable ignored) {
                }

                if (listener != null) {
                    listener.onStateChanged(this, task, ConnectionState.STATE_DISCONNECT);
                }
            }

            task.setStatus(RequestStatus.FINISHED);

            if (listener != null) {
                listener.onFinish(this, task);
            }
        }

        return ret;
    }

    /**
     * Streams the body in 16 KB chunks to the listener and, for cacheable GET requests, into a
     * cache writer opened with the task's TTL. A null input stream returns with no data and no
     * error.
     */
    private void downloadResponse(Request task) throws RequestException {
        InputStream inputStream = null;
        InputStream realInputStream = null;
        ResponseCache responseCache = getCacheWriter(task);
        CacheWriter cacheWriter = null;

        try {
            HttpURLConnection conn = task.getConnection();
            inputStream = conn.getInputStream();
            if (inputStream == null) {
                return;
            }

            checkCancelled(task, "Pre-Download");
            byte[] buffer = new byte[16384];
            int len = 0;

            realInputStream = inputStream;
            String encoding = conn.getHeaderField("Content-Encoding");
            // The body is inflated when Content-Encoding contains gzip, so the listener and the
            // cache both receive decompressed bytes.
            if (encoding != null && encoding.contains("gzip")) {
                realInputStream = new GZIPInputStream(inputStream);
            }

            if (responseCache != null) {
                cacheWriter = responseCache.openWriter(task.getUrl(), task.getCacheTtl());
            }

            while ((len = realInputStream.read(buffer)) != -1) {
                // The length is counted before the cancel check. A chunk read just before a cancel
                // is therefore counted but never delivered or cached.
                task.increaseDataLength(len);
                checkCancelled(task, "Downloading");
                if (listener != null) {
                    listener.onData(this, task, buffer, len, false);
                }

                if (cacheWriter != null) {
                    cacheWriter.write(buffer, 0, len);
                }
            }
            // Commit happens only after the whole body has arrived; a cancel mid-stream leaves the
            // entry uncommitted.
            if (cacheWriter != null) {
                cacheWriter.commit();
            }
        } catch (IOException e) {
            // A failed download removes the entry for this URL so partial data is not served
            // later.
            if (responseCache != null) {
                responseCache.removeEntry(task.getUrl());
            }
            throw new RequestException(ErrorType.ERROR_DOWNLOAD, "dld_ioe:" + e.getMessage(), e);
        } finally {
            if (responseCache != null) {
                responseCache.finishWriter(cacheWriter);
            }

            /* exception may occur before realInputStream is created */
            if (realInputStream != null) {
                // Closing the gzip wrapper also closes the stream it wraps, so one close is
                // enough.
                IoUtil.closeQuietly(realInputStream);
            } else if (inputStream != null) {
                IoUtil.closeQuietly(inputStream);
            }
        }
    }

    @Override
    public String getType() {
        return "okhttp";
    }
    
	@Override
	public void init(Context context) {
		super.init(context);
		synchronized (lock) {
			contextReady = true;
		}
	}

    @Override
    public void onStart(Request request) {
        if (request == null || request.isCancel()) {
            return;
        }

        RequestStatus preStatus = request.getStatus();
        if (request.getStatus() != RequestStatus.PENDING) {
            switch (preStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        request.setStatus(RequestStatus.RUNNING);

        new TaskRunnable(this, request).run();
    }

    @Override
    public void onProgress(final Request request, long delay) {
        if (delay > 0) {
            UiUtils2.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enqueue(request);
                }
            }, delay);
        } else {
            enqueue(request);
        }
    }

    @Override
    public String getName() {
        return "OkHttp";
    }

    /**
     * Serves the request from the response cache, passing the cached data to the listener.
     */
    public boolean readFromResponseCache(Request request) {
        // Returns false without calling the listener when caching is off globally or for this
        // request, the method is not GET, there is no cache instance, or no reader exists for the
        // URL within the TTL. Only the last case counts as a miss.
        if (!CacheConstants.enabled) {
            Logger.d(TAG, "readFromResponseCache global disable");
            return false;
        }

        String requestUrl = request.getUrl();
        if (!request.isResponseCacheEnabled()) {
            Logger.d(TAG, "readFromResponseCache cache disable for:" + requestUrl);
            return false;
        }

        if (request.getMethod() != HttpMethod.METHOD_GET) {
            Logger.d(TAG, "readFromResponseCache request method not get");
            return false;
        }

        ResponseCache cache = ResponseCache.getInstance();
        if (cache == null) {
            Logger.w(TAG, "response cache null");
            return false;
        }

        CacheReader cacheReader = null;
        cacheReader = cache.openReader(requestUrl, request.getCacheTtl());
        if (cacheReader == null) {
            Logger.w(TAG, "response cache reader null");
            cache.missCount++;
            return false;
        }

        /* hit response cache */
        if (listener != null) {
            listener.onDownloadBegin(this, request, true);
        }

        boolean ret = false;
        try {
            int len = 0;
            byte[] buffer = new byte[16384];
            // Stops on a read of 0 or less, unlike the download loop, which stops only on -1.
            while ((len = cacheReader.read(buffer)) > 0) {
                if (listener != null) {
                    listener.onData(this, request, buffer, len, true);
                }
            }

            Logger.d(TAG, "read from cache successfully url:" + requestUrl);
            cache.hitCount++;
            request.setHitResponseCache(true);

            ret = true;
        } catch (Throwable t) {
            cache.removeEntry(request.getUrl());
            Logger.d(TAG, "read from cache failed url:" + requestUrl);
            t.printStackTrace();
            ret = false;
        } finally {
            if (cache != null) {
                cache.releaseReader(cacheReader);
            }
        }

        return ret;
    }

    /**
     * Returns the shared ResponseCache when a response may be written. It returns null when
     * caching is disabled globally or for the request, the method is not GET, or there is no
     * instance.
     */
    public ResponseCache getCacheWriter(Request request) {
        ResponseCache cacheWriter = null;

        if (!CacheConstants.enabled) {
            Logger.d(TAG, "needWriteCache, global disable");
            return cacheWriter;
        }

        if (request.getMethod() != HttpMethod.METHOD_GET) {
            Logger.d(TAG, "needWriteCache, method not get, no need");
            return cacheWriter;
        }

        if (!request.isResponseCacheEnabled()) {
            Logger.d(TAG, "Write cache,  cache disable for:" + request.getUrl());
            return cacheWriter;
        }

        ResponseCache cache = ResponseCache.getInstance();
        if (cache != null) {
            cacheWriter = cache;
        }

        return cacheWriter;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Rejects reuse the same way as onStart and marks the task RUNNING before handing it off.
     * Priority 1 goes to priorityExecutor; every other value, for example 0 or 2, goes to
     * normalExecutor.
     */
    public void enqueue(Request task) {
        if (task == null || task.isCancel()) {
            return;
        }

        RequestStatus preStatus = task.getStatus();
        if (task.getStatus() != RequestStatus.PENDING) {
            switch (preStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        task.setStatus(RequestStatus.RUNNING);

        TaskRunnable runnable = new TaskRunnable(this, task);

        if (task.getPriority() == 1) {
            priorityExecutor.execute(runnable);
        } else {
            normalExecutor.execute(runnable);
        }
    }
}
