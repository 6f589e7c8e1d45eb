/*
 * Fetches a JSON response into memory, passes the decoded text to a subclass parser and reports
 * the outcome to a TaskCallback, with an optional file cache keyed by URL. The constructor
 * installs BodyBufferingObserver as the request's observer. Its onStart may first deliver cached
 * content through onCacheSuccess, and onData buffers the body. onFinish decodes and parses the
 * body, saves it when write caching is on, and reports success or failure. onError may fall back
 * to the cache before reporting failure. The cache flags are read as these callbacks run, and
 * results go through the Handler when one is set.
 */
package com.baidu.androidstore.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.androidstore.cache.ResponseCache;
import com.baidu.androidstore.net.request.ErrorType;
import com.baidu.androidstore.net.request.Request;
import com.baidu.androidstore.net.request.ResponseObserver;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UrlModifier;
import com.baidu.json.JsonException;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class JsonHttpTask extends Request
{
  private static final String TAG = "HttpRequestTask";
  private static final boolean DEBUG = false;
  private static final int DEFAULT_STREAM_SIZE = 8192;
  protected static final String JSON_RETMSG = "retMsg";
  protected static final String JSON_RETCODE = "retCode";
  protected static final String JSON_RETDATA = "retData";
  protected static final String JSON_DATA = "data";
  private Handler mHandler;
  /**
   * Created lazily by the first onData call with 8192 bytes of initial capacity, and set back to
   * null by closeStreams.
   */
  ByteArrayOutputStream mReceiveStream;
  protected TaskCallback mListener;
  boolean mIsReadCache;
  boolean mIsWriteCache;
  boolean mIsReadCacheIfFailed;
  /**
   * When set, onStart serves the cache and then cancels the task, so success and failed report
   * nothing for the network result.
   */
  boolean mOnlyLoadCache;
  /**
   * Filled by logParseError from a body that failed to parse; TaskLogger.recordError copies these
   * values into its report.
   */
  private String mErrorRetCode = "";
  private String mErrorRetMsg = "";
  private String mDefaultCacheFile;
  private ResponseObserver mHttpTaskListener = new BodyBufferingObserver(this);

  public JsonHttpTask(Context context)
  {
    super(context);
    super.setListener(this.mHttpTaskListener);
    setupTask();
  }

  /**
   * Drops both copies of this URL's response: the private cache file and the shared ResponseCache
   * entry.
   */
  final void clearCache()
  {
    removeCache();
    clearRespCache();
  }

  /**
   * Cancellation suppresses the failure callback; unlike DownloadTask there is no force flag.
   */
  final void failed(int errorCode)
  {
    if ((this.mListener != null) && (!isCancel()))
    {
      if (this.mHandler != null)
      {
        this.mHandler.post(new FailureNotifier(this, errorCode));
        return;
      }
      this.mListener.onFailed(getTaskId(), errorCode);
    }
  }

  final int getFinalErrorCode(Exception exception)
  {
    if ((exception instanceof TaskException))
      return ((TaskException)exception).errorCode;
    return 8;
  }

  /**
   * Pulls retCode and retMsg from the body and falls back to fixed defaults when a key is missing;
   * a body that is not JSON leaves the previous values.
   */
  final void logParseError(String body)
  {
    try
    {
      JSONObject json = new JSONObject(body);
      this.mErrorRetCode = json.optString("retCode", "1024");
      this.mErrorRetMsg = json.optString("retMsg", "erma");
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void removeCache()
  {
    // The file is deleted only when caching was enabled for this task, and any deletion failure is
    // ignored.
    if ((this.mIsWriteCache) || (this.mIsReadCache))
    {
      try
      {
        getContext().deleteFile(DeviceUtils.getCacheFileName(getUrl()));
      }
      catch (Exception e)
      {
      }
    }
  }

  final void saveCache(String content)
  {
    String fileName = DeviceUtils.getCacheFileName(getUrl());
    DeviceUtils.writeFile(getContext(), fileName, content);
  }

  private void setupTask()
  {
    addHeader("Accept-Encoding", "gzip");
  }

  /**
   * Listener exceptions thrown on this thread clear the cache and become code 7, which onFinish
   * reports through failed. Posted calls throw on the Handler's thread instead.
   */
  final void success()
    throws TaskException
  {
    if ((this.mListener != null) && (!isCancel()))
    {
      if (this.mHandler != null)
      {
        this.mHandler.post(new SuccessNotifier(this));
        return;
      }
      try
      {
        this.mListener.onSuccess(getTaskId());
      }
      catch (Exception e)
      {
        clearCache();
        throw new TaskException(7, e.getMessage(), e);
      }
    }
  }

  private void successCache(boolean force)
    throws TaskException
  {
    // Only listeners implementing CacheTaskCallback hear about cached results; force lets them
    // through after cancellation, as in load-only mode.
    if ((this.mListener != null) && ((this.mListener instanceof CacheTaskCallback)) && ((!isCancel()) || (force)))
    {
      if (this.mHandler != null)
      {
        this.mHandler.post(new CacheSuccessNotifier(this, force));
        return;
      }
      try
      {
        ((CacheTaskCallback)this.mListener).onCacheSuccess(getTaskId());
      }
      catch (Exception e)
      {
        clearCache();
        throw new TaskException(7, e.getMessage(), e);
      }
    }
  }

  public void clearRespCache()
  {
    String url = getUrl();
    Logger.debug("HttpRequestTask", "clearRespCache : " + url);
    ResponseCache responseCache = ResponseCache.getInstance();
    if (responseCache != null)
      responseCache.remove(url);
  }

  protected void closeStreams()
  {
    try
    {
      if (this.mReceiveStream != null)
      {
        this.mReceiveStream.close();
        this.mReceiveStream = null;
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public String getErrorRetCode()
  {
    return this.mErrorRetCode;
  }

  public String getErrorRetMsg()
  {
    return this.mErrorRetMsg;
  }

  public boolean isReadCache()
  {
    return this.mIsReadCache;
  }

  public boolean isReadCacheIfFailed()
  {
    return this.mIsReadCacheIfFailed;
  }

  public boolean isWriteCache()
  {
    return this.mIsWriteCache;
  }

  @Override
  protected String onPreProcessUrl(String url)
  {
    // Adds _branch and _language query parameters from LocaleManager; if the URL cannot be parsed
    // or rewritten, the original is returned unchanged.
    try
    {
      UrlModifier modifier = new UrlModifier(new URL(url));
      Map<String, String> params = new HashMap<String, String>();
      params.put("_branch", LocaleManager.getCountryCode(getContext()));
      params.put("_language", LocaleManager.getLocaleCode(getContext()));
      modifier.mergeParams(params, false);
      return modifier.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return url;
  }

  /**
   * Subclass hook; isFromCache is true for cached text. For a network response, returning false or
   * throwing fails the task with code 4, while for cached text it only skips onCacheSuccess.
   */
  protected abstract boolean parseResult(String result, boolean isFromCache)
    throws JsonException;

  protected void readCache(String fileName, boolean force)
  {
    String content = null;
    // The URL's own cache file wins, and the default cache file is used only when that file is
    // missing. Empty or null content is skipped.
    if (DeviceUtils.fileExists(getContext(), fileName))
      content = DeviceUtils.readFile(getContext(), fileName);
    else if (!TextUtils.isEmpty(this.mDefaultCacheFile))
      content = DeviceUtils.getStoredText(getContext(), this.mDefaultCacheFile);
    if (!TextUtils.isEmpty(content))
    {
      try
      {
        if (parseResult(content, true))
          successCache(force);
      }
      catch (Exception e)
      {
        // Cache parsing or callback errors are printed and swallowed, so a bad cache does not fail
        // the task.
        e.printStackTrace();
      }
    }
  }

  public void setDefaultCacheFile(String fileName)
  {
    this.mDefaultCacheFile = fileName;
  }

  public void setHandler(Handler handler)
  {
    this.mHandler = handler;
  }

  public void setListener(TaskCallback listener)
  {
    this.mListener = listener;
  }

  public void setOnlyLoadCache(boolean onlyLoadCache)
  {
    this.mOnlyLoadCache = onlyLoadCache;
  }

  public void setReadCache(boolean readCache)
  {
    this.mIsReadCache = readCache;
  }

  public void setReadCacheIfFailed(boolean readCacheIfFailed)
  {
    this.mIsReadCacheIfFailed = readCacheIfFailed;
  }

  public void setWriteCache(boolean writeCache)
  {
    this.mIsWriteCache = writeCache;
  }

  private static class SuccessNotifier
    implements Runnable
  {
    final JsonHttpTask task;

    SuccessNotifier(JsonHttpTask task)
    {
      this.task = task;
    }

    @Override
    public void run()
    {
      // Exceptions from the listener clear the cache and are rethrown as IllegalStateException on
      // the Handler's thread, since no caller is left to report code 7 to.
      if ((this.task.mListener != null) && (!this.task.isCancel()))
        try
        {
          this.task.mListener.onSuccess(this.task.getTaskId());
          return;
        }
        catch (Exception e)
        {
          this.task.clearCache();
          throw new IllegalStateException("onSuccess run exception", e);
        }
    }
  }

  private static class CacheSuccessNotifier
    implements Runnable
  {
    final JsonHttpTask task;
    final boolean force;

    CacheSuccessNotifier(JsonHttpTask task, boolean force)
    {
      this.task = task;
      this.force = force;
    }

    @Override
    public void run()
    {
      // force is captured when posting, so a load-only task that cancels itself in onStart still
      // gets its cached result when this runs later.
      if ((this.task.mListener != null) && ((this.task.mListener instanceof CacheTaskCallback)) && ((!this.task.isCancel()) || (this.force)))
        try
        {
          ((CacheTaskCallback)this.task.mListener).onCacheSuccess(this.task.getTaskId());
          return;
        }
        catch (Exception e)
        {
          this.task.clearCache();
          throw new IllegalStateException("onCacheSuccess run exception", e);
        }
    }
  }

  private static class FailureNotifier
    implements Runnable
  {
    final JsonHttpTask task;
    final int errorCode;

    FailureNotifier(JsonHttpTask task, int errorCode)
    {
      this.task = task;
      this.errorCode = errorCode;
    }

    @Override
    public void run()
    {
      if ((this.task.mListener != null) && (!this.task.isCancel()))
        this.task.mListener.onFailed(this.task.getTaskId(), this.errorCode);
    }
  }

  private static class BodyBufferingObserver
    implements ResponseObserver
  {
    final JsonHttpTask task;

    BodyBufferingObserver(JsonHttpTask task)
    {
      this.task = task;
    }

    @Override
    public void onData(Request request, byte[] buffer, int count)
    {
      try
      {
        // Allocated on the first chunk, so a response with no data leaves the stream null.
        if (this.task.mReceiveStream == null)
          this.task.mReceiveStream = new ByteArrayOutputStream(8192);
        this.task.mReceiveStream.write(buffer, 0, count);
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // The write error is recorded as code 6, which makes onFinish fail instead of parsing a
        // partial body.
        this.task.mErrorCode = 6;
      }
    }

    @Override
    public void onError(Request request, ErrorType type)
    {
      int errorCode;
      // A malformed URL maps to 1, unknown to 0 and every other type to 3.
      if (type == ErrorType.ERROR_MALFORMEDURL)
        errorCode = 1;
      else if (type == ErrorType.ERROR_UNKNOWN)
        errorCode = 0;
      else
        errorCode = 3;
      this.task.mErrorCode = errorCode;
      // With the fallback on, cached content may reach onCacheSuccess, and onFailed is still
      // reported afterwards.
      if (this.task.mIsReadCacheIfFailed)
      {
        String fileName = DeviceUtils.getCacheFileName(this.task.getUrl());
        this.task.readCache(fileName, false);
      }
      this.task.failed(this.task.mErrorCode);
    }

    @Override
    public void onFinish(Request request)
    {
      try
      {
        // Any code other than -1 set earlier, for example 6 from onData, is reported without
        // decoding.
        if (this.task.mErrorCode != -1)
          throw new TaskException(this.task.mErrorCode, "error before convert");
        String body;
        try
        {
          // If no chunk ever arrived, the stream is null, this call throws and the failure is
          // reported as code 2.
          body = new String(this.task.mReceiveStream.toByteArray(), "UTF-8");
        }
        catch (Exception e)
        {
          throw new TaskException(2, e.getMessage(), e);
        }
        boolean parsed;
        try
        {
          parsed = this.task.parseResult(body, false);
        }
        catch (Exception e)
        {
          this.task.logParseError(body);
          throw new TaskException(4, e.getMessage(), e);
        }
        if (!parsed)
        {
          // parseResult returning false counts the same as throwing: code 4, with retCode and
          // retMsg captured.
          this.task.logParseError(body);
          throw new TaskException(4, "peo");
        }
        this.task.success();
        // Saving follows success(), so a listener exception on this thread (code 7) skips the
        // write.
        if (this.task.mIsWriteCache)
          this.task.saveCache(body);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.task.mErrorCode = this.task.getFinalErrorCode(e);
        // Drops the shared ResponseCache entry for this URL; the cache file is removed only by
        // clearCache.
        this.task.clearRespCache();
        this.task.failed(this.task.mErrorCode);
        this.task.getLogger().recordError(e);
        return;
      }
      finally
      {
        this.task.closeStreams();
      }
    }

    @Override
    public void onStart(Request request)
    {
      // force equals mOnlyLoadCache, so in load-only mode the cached result survives the cancel
      // that follows.
      if ((this.task.mIsReadCache) || (this.task.mOnlyLoadCache))
      {
        String fileName = DeviceUtils.getCacheFileName(this.task.getUrl());
        this.task.readCache(fileName, this.task.mOnlyLoadCache);
      }
      if (this.task.mOnlyLoadCache)
        this.task.cancel();
    }
  }
}
