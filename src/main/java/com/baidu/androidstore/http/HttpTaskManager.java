/*
 * Process-wide singleton that owns one request engine and relays its lifecycle events to each
 * request's observer and logger. execute and executeDelayed pass requests to the engine's
 * onProgress with a delay. executeBlocking hands a request to the engine's onStart off the main
 * thread. The manager registers itself as the engine's callback. onSetup, onData, onDownloadEnd
 * and onError forward to the request's ResponseObserver, while connection and response-code events
 * stamp timings in its TaskLogger.
 */
package com.baidu.androidstore.http;

import android.content.Context;
import android.os.Looper;

import com.baidu.androidstore.net.request.ErrorType;
import com.baidu.androidstore.net.request.OkHttpDownloader;
import com.baidu.androidstore.net.request.Request;
import com.baidu.androidstore.net.request.RequestCallback;
import com.baidu.androidstore.net.request.RequestHandler;
import com.baidu.androidstore.net.request.ResponseObserver;
import com.baidu.androidstore.utils.Logger;

public class HttpTaskManager
  implements RequestCallback
{
  /**
   * volatile lets the unsynchronized first null check in getInstance see a fully built instance;
   * the second check under the lock stops two threads from each creating one.
   */
  private static volatile HttpTaskManager instance;
  private int engineType = 0;
  /**
   * Runs as a field initializer, after engineType is set to 0 and before the constructor registers
   * this manager as listener.
   */
  private final RequestHandler engine = createEngine();

  private HttpTaskManager()
  {
    this.engine.setListener(this);
  }

  public static HttpTaskManager getInstance()
  {
    if (instance == null)
    {
      synchronized (HttpTaskManager.class)
      {
        if (instance == null)
          instance = new HttpTaskManager();
      }
    }
    return instance;
  }

  private RequestHandler createEngine()
  {
    Logger.debug("HttpTaskManager", "newEngine:" + this.engineType);
    // Both the 0 case and every other value end in a new OkHttpDownloader.
    switch (this.engineType)
    {
    default:
      return new OkHttpDownloader();
    case 0:
    }
    return new OkHttpDownloader();
  }

  public void initContext(Context context)
  {
    this.engine.init(context);
  }

  public void execute(Request request)
  {
    this.engine.onProgress(request, 0L);
  }

  public void executeDelayed(Request request, long delayMillis)
  {
    this.engine.onProgress(request, delayMillis);
  }

  @Override
  public void onTaskStart(RequestHandler handler, Request request)
  {
  }

  @Override
  public void onResponseCode(RequestHandler handler, Request request, int responseCode)
  {
    // A response code stamps the receive time in the request's TaskLogger.
    request.getLogger().markReceive();
  }

  @Override
  public void onUploaded(RequestHandler handler, Request request)
  {
  }

  @Override
  public void onUploadProgress(RequestHandler handler, Request request, long done, long total)
  {
  }

  @Override
  public void onError(RequestHandler handler, Request request, ErrorType type, Throwable error)
  {
    ResponseObserver observer = request.getListener();
    if (observer != null)
      observer.onError(request, type);
    // An error both records the throwable and closes the log here, after the observer has mapped
    // it.
    request.getLogger().recordError(error);
    request.getLogger().finish();
  }

  @Override
  public void onCancel(RequestHandler handler, Request request)
  {
  }

  @Override
  public void onFinish(RequestHandler handler, Request request)
  {
  }

  @Override
  public void onStateChanged(RequestHandler handler, Request request, ConnectionState connectionState)
  {
    if (connectionState == ConnectionState.STATE_CONNECTED)
      request.getLogger().markRequest();
  }

  @Override
  public void onDownloadBegin(RequestHandler handler, Request request, boolean isHit)
  {
  }

  @Override
  public void onData(RequestHandler handler, Request request, byte[] buffer, int count, boolean isLast)
  {
    ResponseObserver observer = request.getListener();
    if (observer != null)
      observer.onData(request, buffer, count);
  }

  public String getPrimaryStats()
  {
    if (this.engine == null)
      return "NaN";
    return this.engine.getTag();
  }

  public void executeBlocking(Request request)
  {
    // Blocking execution on the main looper's thread is refused with an IllegalStateException.
    if (Looper.myLooper() == Looper.getMainLooper())
      throw new IllegalStateException("You should not run the http task on main thread!");
    this.engine.onStart(request);
  }

  @Override
  public void onSetup(RequestHandler handler, Request request)
  {
    ResponseObserver observer = request.getListener();
    if (observer != null)
      observer.onStart(request);
    // The observer's onStart runs first, then logging starts for the request's URL;
    // TaskLogger.start decides whether this request is sampled.
    request.getLogger().start(request.getUrl());
  }

  @Override
  public void onDownloadEnd(RequestHandler handler, Request request, boolean isSuccess)
  {
    ResponseObserver observer = request.getListener();
    if (observer != null)
      observer.onFinish(request);
    // The observer's onFinish runs before the log is closed and reported.
    request.getLogger().finish();
  }

  public String getSecondaryStats()
  {
    if (this.engine == null)
      return "NaN";
    return this.engine.getType();
  }

  public void cancelTask(Request request)
  {
    if (request != null)
      request.cancel();
  }
}
