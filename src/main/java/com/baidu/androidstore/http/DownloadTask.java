package com.baidu.androidstore.http;

import android.content.Context;
import android.os.Handler;

import com.baidu.androidstore.net.request.Request;
import com.baidu.androidstore.net.request.ResponseObserver;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads a response into a file and hands it to parseFile; results reach the TaskCallback.
 */
public abstract class DownloadTask extends Request
{
  private Handler handler;
  File file;
  FileOutputStream outputStream;
  protected TaskCallback listener;
  String path;
  boolean deleteOnFinish;
  private ResponseObserver internalListener = new DownloadTask$3(this);

  public DownloadTask(Context context)
  {
    super(context);
    super.setListener(this.internalListener);
    addGzipHeader();
  }

  /**
   * A TaskException keeps its own code; any other exception becomes 8.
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
   * With a handler the callback is posted to it, otherwise it runs on the calling thread. force
   * delivers the failure even after cancel.
   */
  final void notifyFailed(int errorCode, boolean force)
  {
    if ((this.listener != null) && ((!isCancel()) || (force)))
    {
      if (this.handler != null)
        this.handler.post(new DownloadTask$2(this, force, errorCode));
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

  protected abstract boolean parseFile(File paramFile);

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
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Cancelled tasks never report success.
   */
  protected void notifySuccess()
  {
    if ((this.listener != null) && (!isCancel()))
    {
      if (this.handler != null)
      {
        this.handler.post(new DownloadTask$1(this));
        return;
      }
      this.listener.onSuccess(getTaskId());
    }
  }
}
