/*
 * Downloads a response body into a file, hands the file to a subclass parser and reports the
 * outcome to a TaskCallback. The constructor installs FileWritingObserver as the request's
 * observer. Its onStart opens the target file, onData appends each chunk, and onFinish either
 * parses and reports success or deletes the file and reports failure; onError maps network errors.
 * The observer and task share the file, its stream and the inherited mErrorCode, where any value
 * other than -1 makes onFinish fail. Callbacks are posted to the Handler when one is set,
 * otherwise called on the current thread.
 */
package com.baidu.androidstore.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.androidstore.net.request.ErrorType;
import com.baidu.androidstore.net.request.Request;
import com.baidu.androidstore.net.request.ResponseObserver;
import com.baidu.androidstore.utils.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class DownloadTask extends Request
{
  private Handler handler;
  File file;
  FileOutputStream outputStream;
  protected TaskCallback listener;
  String path;
  boolean deleteOnFinish;
  private ResponseObserver internalListener = new FileWritingObserver(this);

  public DownloadTask(Context context)
  {
    super(context);
    super.setListener(this.internalListener);
    addGzipHeader();
  }

  /**
   * Maps an exception to the code sent to onFailed: a TaskException keeps its own code, and
   * anything else becomes 8.
   */
  int resolveErrorCode(Exception exception)
  {
    if ((exception instanceof TaskException))
      return ((TaskException)exception).errorCode;
    return 8;
  }

  private void addGzipHeader()
  {
    addHeader("Accept-Encoding", "gzip");
  }

  /**
   * force lets a failure through even after the task is cancelled. onStart needs this because it
   * cancels the task right before reporting that the file could not be opened.
   */
  final void notifyFailed(int errorCode, boolean force)
  {
    if ((this.listener != null) && ((!isCancel()) || (force)))
    {
      if (this.handler != null)
        this.handler.post(new FailureNotifier(this, force, errorCode));
      else
        this.listener.onFailed(getTaskId(), errorCode);
    }
  }

  public void setHandler(Handler handler)
  {
    this.handler = handler;
  }

  public void setTaskListener(TaskCallback listener)
  {
    this.listener = listener;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  /**
   * Subclass hook that reads the finished download; returning false or throwing makes onFinish
   * report error code 4 and delete the file.
   */
  protected abstract boolean parseFile(File file);

  protected void closeStream()
  {
    try
    {
      if (this.outputStream != null)
      {
        this.outputStream.close();
        this.outputStream = null;
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  protected void notifySuccess()
  {
    if ((this.listener != null) && (!isCancel()))
    {
      if (this.handler != null)
      {
        this.handler.post(new SuccessNotifier(this));
        return;
      }
      this.listener.onSuccess(getTaskId());
    }
  }

  private static class SuccessNotifier
    implements Runnable
  {
    final DownloadTask task;

    SuccessNotifier(DownloadTask task)
    {
      this.task = task;
    }

    @Override
    public void run()
    {
      // Checks listener and cancellation again at run time, since the task may be cancelled
      // between posting and running.
      if ((this.task.listener != null) && (!this.task.isCancel()))
        this.task.listener.onSuccess(this.task.getTaskId());
    }
  }

  private static class FailureNotifier
    implements Runnable
  {
    final DownloadTask task;
    final boolean force;
    final int errorCode;

    FailureNotifier(DownloadTask task, boolean force, int errorCode)
    {
      this.task = task;
      this.force = force;
      this.errorCode = errorCode;
    }

    @Override
    public void run()
    {
      if ((this.task.listener != null) && ((!this.task.isCancel()) || (this.force)))
        this.task.listener.onFailed(this.task.getTaskId(), this.errorCode);
    }
  }

  private static class FileWritingObserver
    implements ResponseObserver
  {
    final DownloadTask task;

    FileWritingObserver(DownloadTask task)
    {
      this.task = task;
    }

    @Override
    public void onData(Request request, byte[] buffer, int count)
    {
      try
      {
        // Chunks arriving with no open stream, as after onStart failed to open the file, are
        // dropped.
        if (this.task.outputStream != null)
          this.task.outputStream.write(buffer, 0, count);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        this.task.mErrorCode = 6;
      }
    }

    @Override
    public void onError(Request request, ErrorType type)
    {
      int errorCode;
      // A malformed URL maps to 1, unknown to 0 and every other error type to 3.
      if (type == ErrorType.ERROR_MALFORMEDURL)
        errorCode = 1;
      else if (type == ErrorType.ERROR_UNKNOWN)
        errorCode = 0;
      else
        errorCode = 3;
      this.task.mErrorCode = errorCode;
      this.task.notifyFailed(this.task.mErrorCode, false);
    }

    @Override
    public void onFinish(Request request)
    {
      try
      {
        // Any code other than -1, such as 6 from a failed write in onData, skips parsing and is
        // reported instead.
        if (this.task.mErrorCode != -1)
          throw new TaskException(this.task.mErrorCode, "error before parse");
        boolean parsed;
        try
        {
          parsed = this.task.parseFile(this.task.file);
        }
        catch (Exception e)
        {
          throw new TaskException(4, e.getMessage(), e);
        }
        if (!parsed)
          throw new TaskException(4, "peo");
        this.task.notifySuccess();
        if (this.task.deleteOnFinish)
          this.task.file.delete();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.task.mErrorCode = this.task.resolveErrorCode(e);
        this.task.file.delete();
        this.task.notifyFailed(this.task.mErrorCode, false);
        this.task.getLogger().recordError(e);
        return;
      }
      finally
      {
        this.task.closeStream();
      }
    }

    @Override
    public void onStart(Request request)
    {
      // Without an explicit path the file goes into the app's cache directory, under a name
      // DeviceUtils derives from the URL.
      if (TextUtils.isEmpty(this.task.path))
      {
        String fileName = DeviceUtils.getCacheFileName(this.task.getUrl());
        this.task.path = (this.task.getContext().getCacheDir() + "/" + fileName);
      }
      try
      {
        this.task.file = new File(this.task.path);
        this.task.outputStream = new FileOutputStream(this.task.file);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
        // Cancels the task, then reports code 5 with force set so the cancellation does not
        // suppress this failure.
        this.task.cancel();
        this.task.notifyFailed(5, true);
      }
    }
  }
}
