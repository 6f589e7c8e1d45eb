package com.baidu.androidstore.http;

import android.text.TextUtils;

import com.baidu.androidstore.net.request.ErrorType;
import com.baidu.androidstore.net.request.Request;
import com.baidu.androidstore.net.request.ResponseObserver;
import com.baidu.androidstore.utils.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives engine callbacks for a DownloadTask and streams the response body into its file.
 */
class DownloadTask$3
  implements ResponseObserver
{
  final DownloadTask task;

  DownloadTask$3(DownloadTask paramDownloadTask)
  {
    this.task = paramDownloadTask;
  }

  @Override
  public void onData(Request paramRequest, byte[] paramArrayOfByte, int paramInt)
  {
    // A write error is kept as code 6 instead of being reported now; onFinish turns it into a
    // failure.
    try
    {
      if (this.task.outputStream != null)
        this.task.outputStream.write(paramArrayOfByte, 0, paramInt);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      this.task.mErrorCode = 6;
    }
  }

  @Override
  public void onError(Request paramRequest, ErrorType paramErrorType)
  {
    int i;
    // Malformed URL maps to 1, unknown to 0, and every other type to 3.
    if (paramErrorType == ErrorType.ERROR_MALFORMEDURL)
      i = 1;
    else if (paramErrorType == ErrorType.ERROR_UNKNOWN)
      i = 0;
    else
      i = 3;
    DownloadTask localDownloadTask = this.task;
    localDownloadTask.mErrorCode = i;
    this.task.notifyFailed(this.task.mErrorCode, false);
  }

  @Override
  public void onFinish(Request paramRequest)
  {
    try
    {
      // -1 means no earlier callback recorded an error.
      if (this.task.mErrorCode != -1)
        throw new TaskException(this.task.mErrorCode, "error before parse");
      boolean bool;
      try
      {
        bool = this.task.parseFile(this.task.file);
      }
      catch (Exception localException2)
      {
        throw new TaskException(4, localException2.getMessage(), localException2);
      }
      if (!bool)
        throw new TaskException(4, "peo");
      this.task.notifySuccess();
      if (this.task.deleteOnFinish)
        this.task.file.delete();
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      this.task.mErrorCode = this.task.resolveErrorCode(localException1);
      // A failed download never leaves its partial file behind.
      this.task.file.delete();
      this.task.notifyFailed(this.task.mErrorCode, false);
      this.task.getLogger().recordError(localException1);
      return;
    }
    finally
    {
      // Runs on every path, including the early return after a failure.
      this.task.closeStream();
    }
  }

  @Override
  public void onStart(Request paramRequest)
  {
    // Without an explicit path, the file goes in the app cache dir, named from the URL.
    if (TextUtils.isEmpty(this.task.path))
    {
      String str = DeviceUtils.getCacheFileName(this.task.getUrl());
      DownloadTask localDownloadTask2 = this.task;
      localDownloadTask2.path = (this.task.getContext().getCacheDir() + "/" + str);
    }
    try
    {
      DownloadTask localDownloadTask1 = this.task;
      File localFile = new File(this.task.path);
      localDownloadTask1.file = localFile;
      this.task.outputStream = new FileOutputStream(this.task.file);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
      // Cancel comes first, so force is needed for this failure to reach the listener.
      this.task.cancel();
      this.task.notifyFailed(5, true);
    }
  }
}
