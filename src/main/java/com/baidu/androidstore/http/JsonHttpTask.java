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

/**
 * JSON request whose body is buffered in memory, parsed by parseResult, and optionally cached in a
 * file named from the URL.
 */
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
  ByteArrayOutputStream mReceiveStream;
  protected TaskCallback mListener;
  boolean mIsReadCache;
  boolean mIsWriteCache;
  boolean mIsReadCacheIfFailed;
  boolean mOnlyLoadCache;
  /**
   * These stay empty until logParseError reads them from a rejected body.
   */
  private String mErrorRetCode = "";
  private String mErrorRetMsg = "";
  private String mDefaultCacheFile;
  private ResponseObserver mHttpTaskListener = new BodyBufferingObserver(this);

  public JsonHttpTask(Context paramContext)
  {
    super(paramContext);
    super.setListener(this.mHttpTaskListener);
    setupTask();
  }

  /**
   * Drops both the file cache and the in-memory response cache for this URL.
   */
  final void clearCache()
  {
    removeCache();
    clearRespCache();
  }

  /**
   * There is no force flag here, so a cancelled task never reports failure.
   */
  final void failed(int paramInt)
  {
    if ((this.mListener != null) && (!isCancel()))
    {
      if (this.mHandler != null)
      {
        this.mHandler.post(new FailureNotifier(this, paramInt));
        return;
      }
      this.mListener.onFailed(getTaskId(), paramInt);
    }
  }

  final int getFinalErrorCode(Exception paramException)
  {
    if ((paramException instanceof TaskException))
      return ((TaskException)paramException).errorCode;
    return 8;
  }

  /**
   * Missing fields default to "1024" and a fixed message; a body that is not JSON leaves the
   * previous values.
   */
  final void logParseError(String paramString)
  {
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString);
      this.mErrorRetCode = localJSONObject.optString("retCode", "1024");
      this.mErrorRetMsg = localJSONObject.optString("retMsg", "erma");
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Deletes only when caching is enabled; delete errors are ignored.
   */
  private void removeCache()
  {
    if ((this.mIsWriteCache) || (this.mIsReadCache))
    {
      try
      {
        getContext().deleteFile(DeviceUtils.getCacheFileName(getUrl()));
      }
      catch (Exception localException)
      {
      }
    }
  }

  final void saveCache(String paramString)
  {
    String str = DeviceUtils.getCacheFileName(getUrl());
    DeviceUtils.writeFile(getContext(), str, paramString);
  }

  private void setupTask()
  {
    addHeader("Accept-Encoding", "gzip");
  }

  /**
   * Inline, a listener exception clears the cache and becomes code 7, which onFinish reports as a
   * failure. When posted to a handler, the exception is thrown there instead.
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
      catch (Exception localException)
      {
        clearCache();
        throw new TaskException(7, localException.getMessage(), localException);
      }
    }
  }

  /**
   * force is true for a cache-only task: onStart cancels it right after reading, and the posted
   * callback would otherwise be dropped.
   */
  private void successCache(boolean paramBoolean)
    throws TaskException
  {
    if ((this.mListener != null) && ((this.mListener instanceof CacheTaskCallback)) && ((!isCancel()) || (paramBoolean)))
    {
      if (this.mHandler != null)
      {
        this.mHandler.post(new CacheSuccessNotifier(this, paramBoolean));
        return;
      }
      try
      {
        ((CacheTaskCallback)this.mListener).onCacheSuccess(getTaskId());
      }
      catch (Exception localException)
      {
        clearCache();
        throw new TaskException(7, localException.getMessage(), localException);
      }
    }
  }

  public void clearRespCache()
  {
    String str = getUrl();
    Logger.debug("HttpRequestTask", "clearRespCache : " + str);
    ResponseCache localResponseCache = ResponseCache.getInstance();
    if (localResponseCache != null)
      localResponseCache.remove(str);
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
    catch (Exception localException)
    {
      localException.printStackTrace();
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

  /**
   * Adds _branch and _language parameters; on any error the URL is returned unchanged.
   */
  @Override
  protected String onPreProcessUrl(String paramString)
  {
    try
    {
      UrlModifier localUrlModifier = new UrlModifier(new URL(paramString));
      Map<String, String> localHashMap = new HashMap<String, String>();
      localHashMap.put("_branch", LocaleManager.getCountryCode(getContext()));
      localHashMap.put("_language", LocaleManager.getLocaleCode(getContext()));
      localUrlModifier.mergeParams(localHashMap, false);
      return localUrlModifier.toString();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return paramString;
  }

  protected abstract boolean parseResult(String paramString, boolean paramBoolean)
    throws JsonException;

  /**
   * The per-URL file wins over the default file. Empty content, a false parse or an exception
   * delivers nothing and never fails the task.
   */
  protected void readCache(String paramString, boolean paramBoolean)
  {
    String localObject = null;
    if (DeviceUtils.fileExists(getContext(), paramString))
      localObject = DeviceUtils.readFile(getContext(), paramString);
    else if (!TextUtils.isEmpty(this.mDefaultCacheFile))
      localObject = DeviceUtils.getStoredText(getContext(), this.mDefaultCacheFile);
    if (!TextUtils.isEmpty(localObject))
    {
      try
      {
        if (parseResult(localObject, true))
          successCache(paramBoolean);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  public void setDefaultCacheFile(String paramString)
  {
    this.mDefaultCacheFile = paramString;
  }

  public void setHandler(Handler paramHandler)
  {
    this.mHandler = paramHandler;
  }

  public void setListener(TaskCallback paramTaskCallback)
  {
    this.mListener = paramTaskCallback;
  }

  public void setOnlyLoadCache(boolean paramBoolean)
  {
    this.mOnlyLoadCache = paramBoolean;
  }

  public void setReadCache(boolean paramBoolean)
  {
    this.mIsReadCache = paramBoolean;
  }

  public void setReadCacheIfFailed(boolean paramBoolean)
  {
    this.mIsReadCacheIfFailed = paramBoolean;
  }

  public void setWriteCache(boolean paramBoolean)
  {
    this.mIsWriteCache = paramBoolean;
  }

  private static class SuccessNotifier
    implements Runnable
  {
    final JsonHttpTask task;

    SuccessNotifier(JsonHttpTask paramJsonHttpTask)
    {
      this.task = paramJsonHttpTask;
    }

    /**
     * Rechecks cancel at run time. A listener exception clears the cache and is rethrown on the
     * handler thread.
     */
    @Override
    public void run()
    {
      if ((this.task.mListener != null) && (!this.task.isCancel()))
        try
        {
          this.task.mListener.onSuccess(this.task.getTaskId());
          return;
        }
        catch (Exception localException)
        {
          this.task.clearCache();
          throw new IllegalStateException("onSuccess run exception", localException);
        }
    }
  }

  private static class CacheSuccessNotifier
    implements Runnable
  {
    final JsonHttpTask task;
    final boolean force;

    CacheSuccessNotifier(JsonHttpTask paramJsonHttpTask, boolean paramBoolean)
    {
      this.task = paramJsonHttpTask;
      this.force = paramBoolean;
    }

    /**
     * force lets a cache-only task deliver its cached result after onStart has cancelled it;
     * exceptions clear the cache and are rethrown.
     */
    @Override
    public void run()
    {
      if ((this.task.mListener != null) && ((this.task.mListener instanceof CacheTaskCallback)) && ((!this.task.isCancel()) || (this.force)))
        try
        {
          ((CacheTaskCallback)this.task.mListener).onCacheSuccess(this.task.getTaskId());
          return;
        }
        catch (Exception localException)
        {
          this.task.clearCache();
          throw new IllegalStateException("onCacheSuccess run exception", localException);
        }
    }
  }

  private static class FailureNotifier
    implements Runnable
  {
    final JsonHttpTask task;
    final int errorCode;

    FailureNotifier(JsonHttpTask paramJsonHttpTask, int paramInt)
    {
      this.task = paramJsonHttpTask;
      this.errorCode = paramInt;
    }

    /**
     * Rechecks cancel at run time, so a later cancel suppresses the failure.
     */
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

    BodyBufferingObserver(JsonHttpTask paramJsonHttpTask)
    {
      this.task = paramJsonHttpTask;
    }

    /**
     * The buffer is created on the first chunk with 8192 bytes of initial capacity; a write error is
     * kept as code 6 for onFinish.
     */
    @Override
    public void onData(Request paramRequest, byte[] paramArrayOfByte, int paramInt)
    {
      try
      {
        if (this.task.mReceiveStream == null)
          this.task.mReceiveStream = new ByteArrayOutputStream(8192);
        this.task.mReceiveStream.write(paramArrayOfByte, 0, paramInt);
        return;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        this.task.mErrorCode = 6;
      }
    }

    @Override
    public void onError(Request paramRequest, ErrorType paramErrorType)
    {
      int i;
      if (paramErrorType == ErrorType.ERROR_MALFORMEDURL)
        i = 1;
      else if (paramErrorType == ErrorType.ERROR_UNKNOWN)
        i = 0;
      else
        i = 3;
      this.task.mErrorCode = i;
      // The cached copy is offered before the failure is reported.
      if (this.task.mIsReadCacheIfFailed)
      {
        String str = DeviceUtils.getCacheFileName(this.task.getUrl());
        this.task.readCache(str, false);
      }
      this.task.failed(this.task.mErrorCode);
    }

    @Override
    public void onFinish(Request paramRequest)
    {
      try
      {
        if (this.task.mErrorCode != -1)
          throw new TaskException(this.task.mErrorCode, "error before convert");
        String str;
        try
        {
          // If no data ever arrived, the stream is null and this ends as code 2.
          str = new String(this.task.mReceiveStream.toByteArray(), "UTF-8");
        }
        catch (Exception localException4)
        {
          throw new TaskException(2, localException4.getMessage(), localException4);
        }
        boolean bool;
        try
        {
          bool = this.task.parseResult(str, false);
        }
        catch (Exception localException3)
        {
          this.task.logParseError(str);
          throw new TaskException(4, localException3.getMessage(), localException3);
        }
        if (!bool)
        {
          this.task.logParseError(str);
          throw new TaskException(4, "peo");
        }
        // The cache is written only after success returns, so an inline listener exception leaves it
        // unwritten.
        this.task.success();
        if (this.task.mIsWriteCache)
          this.task.saveCache(str);
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
        this.task.mErrorCode = this.task.getFinalErrorCode(localException1);
        // Only the in-memory response cache is cleared here; the file cache is kept.
        this.task.clearRespCache();
        this.task.failed(this.task.mErrorCode);
        this.task.getLogger().recordError(localException1);
        return;
      }
      finally
      {
        this.task.closeStreams();
      }
    }

    @Override
    public void onStart(Request paramRequest)
    {
      // A cache-only task reads with force and is then cancelled, so the isCancel checks drop later
      // callbacks.
      if ((this.task.mIsReadCache) || (this.task.mOnlyLoadCache))
      {
        String str = DeviceUtils.getCacheFileName(this.task.getUrl());
        this.task.readCache(str, this.task.mOnlyLoadCache);
      }
      if (this.task.mOnlyLoadCache)
        this.task.cancel();
    }
  }
}
