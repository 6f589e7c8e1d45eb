package com.baidu.androidstore.http;

import com.baidu.androidstore.net.request.ErrorType;
import com.baidu.androidstore.net.request.Request;
import com.baidu.androidstore.net.request.ResponseObserver;
import com.baidu.androidstore.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;

class JsonHttpTask$4
  implements ResponseObserver
{
  final JsonHttpTask task;

  JsonHttpTask$4(JsonHttpTask paramJsonHttpTask)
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
    JsonHttpTask localJsonHttpTask = this.task;
    localJsonHttpTask.mErrorCode = i;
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
