/*
 * Base class for one HTTP request. It holds the settings made before running (URL, method,
 * headers, timeouts, body, cache TTL, priority) and the state recorded while running (status,
 * start and end times, HTTP code, connection, remote IP, byte count). Subclasses implement onSetup
 * and may rewrite URLs in onPreProcessUrl, which setUrl applies. The constructor adds the request
 * to the context when that is a Registrar; release just calls cancel, which swaps the listener for
 * the shared no-op observer and sets the flag isCancel returns.
 */
package com.baidu.androidstore.net.request;

import android.content.Context;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.TaskLogger;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.lifecycle.Releasable;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public abstract class Request implements Releasable {

    public final static int PRIORITY_HIGH = 1;
    public final static int PRIORITY_DEFAULT = 0;

    public final static int TIMEOUT_CONNECTION = 8000;
    public final static int TIMEOUT_READ = 12000;

    private final static String LOG_TAG = Request.class.getSimpleName();
    /**
     * Shared immutable empty map used as the starting headers; addHeader swaps in a HashMap before
     * the first put.
     */
    private final static Map<String, String> NULL_ARRAY = Collections.emptyMap();

    private final static ResponseObserver DEFAULT_LISTENER = new EmptyResponseObserver();

    protected final Context mContext;
    private long mStartTime;
    private long mEndTime;
    /**
     * mIsCancel, mListener and mStatus are volatile, so a change made on one thread is seen by a
     * thread running the request.
     */
    private volatile boolean mIsCancel;

    private String mUrl;
    private HttpMethod mMethod = HttpMethod.METHOD_GET;

    private Map<String, String> mHeaders = NULL_ARRAY;
    private int mReadTimeOut = TIMEOUT_READ;
    private int mConnectionTimeOut = TIMEOUT_CONNECTION;
    private boolean mIsReadFromResponseCache;

    private byte[] mContent;
    private HttpEntity mHttpEntity;

    private volatile ResponseObserver mListener;

    private volatile RequestStatus mStatus = RequestStatus.PENDING;
    private int mHttpCode = 0;
    private HttpURLConnection mConnection;
    protected int mTaskId = 0;
    /**
     * A TTL of 0 or less means the response cache is off, as isResponseCacheEnabled checks.
     */
    private long mCacheTtl = 0;
    private long mDataLength = 0;
    private String mRemoteIp = "";
    private int mPriority = PRIORITY_DEFAULT;

    private TaskLogger mLogger;
    /**
     * -1 until something sets it; the field is public and has no setter.
     */
    public int mErrorCode = -1;

    public Request(Context context) {
        // Only the application context is kept; the passed-in context is used just for the
        // Registrar check.
        this.mContext = context.getApplicationContext();
        mListener = DEFAULT_LISTENER;
        mLogger = new TaskLogger(this);

        if (context instanceof Registrar) {
            ((Registrar) context).add(this);
        }
    }

    public String getRemoteIp(){
        return mRemoteIp;
    }

    public void addHeader(String key, String value) {
        // Reference comparison finds the shared empty map, which would throw
        // UnsupportedOperationException on put.
        if (mHeaders == NULL_ARRAY) {
            mHeaders = new HashMap<String, String>();
        }
        mHeaders.put(key, value);
    }

    public void increaseDataLength(int length){
        // A long running total, so many int-sized chunks do not overflow it.
        mDataLength += length;
    }

    public void addHeaders(Map<String, String> headers) {
        // Null or empty maps are ignored, and entries with a null key or value are skipped; a key
        // already present is overwritten.
        if (headers != null && headers.size() > 0) {
            String keyTmp;
            String valTmp;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                keyTmp = entry.getKey();
                valTmp = entry.getValue();
                if (keyTmp != null && valTmp != null) {
                    addHeader(keyTmp, valTmp);
                }
            }
        }
    }

    /**
     * Swaps in the no-op listener so callbacks fetched later through getListener are dropped, then
     * sets the cancel flag; calling it again changes nothing.
     */
    public synchronized void cancel() {
        mListener = DEFAULT_LISTENER;
        mIsCancel = true;
    }

    public long getCacheTtl() {
        return mCacheTtl;
    }

    public HttpURLConnection getConnection() {
        return mConnection;
    }

    public int getConnectionTimeOut() {
        return mConnectionTimeOut;
    }

    public byte[] getContent() {
        return mContent;
    }

    public int getContentLength() {
        // -1 means unknown: no connection yet, or no HTTP code recorded because mHttpCode is still
        // 0.
        if (this.mConnection == null || this.mHttpCode == 0) return -1;
        try {
            return mConnection.getContentLength();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public Context getContext() {
        return mContext;
    }

    public long getDataLength() {
        return mDataLength;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public int getErrorCode(){
        return mErrorCode;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public HttpEntity getHttpEntity() {
        return mHttpEntity;
    }

    public ResponseObserver getListener() {
        return mListener;
    }

    public TaskLogger getLogger() {
        return mLogger;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getReadTimeOut() {
        return mReadTimeOut;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public final RequestStatus getStatus() {
        return mStatus;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    public boolean isGzipPostContent() {
        // The key lookup is case-sensitive, so only "Content-Encoding" counts; contains lets a
        // value such as "x-gzip" match.
        String contentEncoding = getHeaders().get("Content-Encoding");
        if (contentEncoding != null && contentEncoding.contains("gzip")) {
            return true;
        }
        return false;
    }

    public boolean isHitResponseCache() {
        return mIsReadFromResponseCache;
    }

    public boolean isResponseCacheEnabled() {
        return mCacheTtl > 0;
    }

    /**
     * Hook applied by setUrl; the default keeps the URL unchanged.
     */
    protected String onPreProcessUrl(String url) {
        return url;
    }

    protected abstract void onSetup();

    @Override
    public void release() {
        cancel();
    }

    public void setCacheTtl(long cacheTtl) {
        this.mCacheTtl = cacheTtl;
    }

    public void setConnection(HttpURLConnection connection) {
        this.mConnection = connection;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.mConnectionTimeOut = connectionTimeOut;
    }

    public void setContent(byte[] content) {
        this.mContent = content;
    }

    public void setEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }

    /**
     * Package-private, like setStatus, so only code in this package marks a cache hit or moves the
     * status.
     */
    void setHitResponseCache(boolean isFromCache) {
        this.mIsReadFromResponseCache = isFromCache;
    }

    public void setHttpCode(int httpCode) {
        mHttpCode = httpCode;
    }

    public void setHttpEntity(HttpEntity httpEntity) {
        this.mHttpEntity = httpEntity;
    }

    /**
     * A null listener is ignored, and the constructor and cancel both install the no-op one, so
     * mListener is never null.
     */
    protected void setListener(ResponseObserver listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    public void setMethod(HttpMethod method) {
        mMethod = method;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setReadTimeOut(int readTimeOut) {
        mReadTimeOut = readTimeOut;
    }

    public void setRemoteIp(String mRemoteIp) {
        this.mRemoteIp = mRemoteIp;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    void setStatus(RequestStatus status) {
        mStatus = status;
    }

    public void setTaskId(int id) {
        mTaskId = id;
    }

    public void setUrl(String url) {
        // getUrl returns the URL as rewritten by onPreProcessUrl, not the string passed in.
        mUrl = onPreProcessUrl(url);
    }
}
