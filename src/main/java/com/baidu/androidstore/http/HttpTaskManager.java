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

/**
 * Process-wide singleton that runs requests on one engine and forwards engine callbacks to each
 * request's observer and logger.
 */
public class HttpTaskManager
  implements RequestCallback
{
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile HttpTaskManager instance;
  private int engineType = 0;
  /**
   * Field initializers run in order, so engineType is already 0 when createEngine runs here.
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
    // Every engineType yields an OkHttpDownloader.
    switch (this.engineType)
    {
    default:
      return new OkHttpDownloader();
    case 0:
    }
    return new OkHttpDownloader();
  }

  public void initContext(Context paramContext)
  {
    this.engine.init(paramContext);
  }

  public void execute(Request paramRequest)
  {
    this.engine.onProgress(paramRequest, 0L);
  }

  /**
   * The engine receives the request with this delay; execute passes 0.
   */
  public void executeDelayed(Request paramRequest, long paramLong)
  {
    this.engine.onProgress(paramRequest, paramLong);
  }

  @Override
  public void onTaskStart(RequestHandler paramRequestHandler, Request paramRequest)
  {
  }

  @Override
  public void onResponseCode(RequestHandler paramRequestHandler, Request paramRequest, int paramInt)
  {
    paramRequest.getLogger().markReceive();
  }

  @Override
  public void onUploaded(RequestHandler paramRequestHandler, Request paramRequest)
  {
  }

  @Override
  public void onUploadProgress(RequestHandler paramRequestHandler, Request paramRequest, long paramLong1, long paramLong2)
  {
  }

  /**
   * The observer maps the error first, then the logger records it and reports, so the message is
   * in the report.
   */
  @Override
  public void onError(RequestHandler paramRequestHandler, Request paramRequest, ErrorType paramErrorType, Throwable paramThrowable)
  {
    ResponseObserver localResponseObserver = paramRequest.getListener();
    if (localResponseObserver != null)
      localResponseObserver.onError(paramRequest, paramErrorType);
    paramRequest.getLogger().recordError(paramThrowable);
    paramRequest.getLogger().finish();
  }

  @Override
  public void onCancel(RequestHandler paramRequestHandler, Request paramRequest)
  {
  }

  @Override
  public void onFinish(RequestHandler paramRequestHandler, Request paramRequest)
  {
  }

  @Override
  public void onStateChanged(RequestHandler paramRequestHandler, Request paramRequest, ConnectionState paramConnectionState)
  {
    // Only STATE_CONNECTED marks the request time.
    if (paramConnectionState == ConnectionState.STATE_CONNECTED)
      paramRequest.getLogger().markRequest();
  }

  @Override
  public void onDownloadBegin(RequestHandler paramRequestHandler, Request paramRequest, boolean paramBoolean)
  {
  }

  /**
   * Without an observer the bytes are dropped.
   */
  @Override
  public void onData(RequestHandler paramRequestHandler, Request paramRequest, byte[] paramArrayOfByte, int paramInt, boolean paramBoolean)
  {
    ResponseObserver localResponseObserver = paramRequest.getListener();
    if (localResponseObserver != null)
      localResponseObserver.onData(paramRequest, paramArrayOfByte, paramInt);
  }

  /**
   * Both stats getters return "NaN" when there is no engine.
   */
  public String getPrimaryStats()
  {
    if (this.engine == null)
      return "NaN";
    return this.engine.getTag();
  }

  public void executeBlocking(Request paramRequest)
  {
    // Throws when called on the main thread.
    if (Looper.myLooper() == Looper.getMainLooper())
      throw new IllegalStateException("You should not run the http task on main thread!");
    this.engine.onStart(paramRequest);
  }

  @Override
  public void onSetup(RequestHandler paramRequestHandler, Request paramRequest)
  {
    ResponseObserver localResponseObserver = paramRequest.getListener();
    if (localResponseObserver != null)
      localResponseObserver.onStart(paramRequest);
    paramRequest.getLogger().start(paramRequest.getUrl());
  }

  /**
   * The observer runs first, so its recordError call lands before the logger reports.
   */
  @Override
  public void onDownloadEnd(RequestHandler paramRequestHandler, Request paramRequest, boolean paramBoolean)
  {
    ResponseObserver localResponseObserver = paramRequest.getListener();
    if (localResponseObserver != null)
      localResponseObserver.onFinish(paramRequest);
    paramRequest.getLogger().finish();
  }

  public String getSecondaryStats()
  {
    if (this.engine == null)
      return "NaN";
    return this.engine.getType();
  }

  /**
   * Null requests are ignored.
   */
  public void cancelTask(Request paramRequest)
  {
    if (paramRequest != null)
      paramRequest.cancel();
  }
}
