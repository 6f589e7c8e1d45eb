package com.baidu.androidstore.http;

import android.text.TextUtils;

import com.baidu.androidstore.net.request.Request;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.NetworkUtils;

import java.util.Random;

/**
 * Samples requests to the app and collect URLs and reports their timings as one pipe-separated
 * record.
 */
public class TaskLogger
{
  private long startTime;
  /**
   * -3 stays if no connect time is recorded, and report then writes -3 as the connect phase.
   */
  private long connectTime = -3L;
  private long requestTime;
  private long receiveTime;
  private long endTime;
  private long dataLength;
  private boolean cacheEnabled;
  private boolean hitCache;
  private String url;
  private int errorCode;
  private int httpCode;
  private String errorMessage = "";
  private String remoteIp = "";
  private volatile boolean enabled;
  private Request task;
  private int contentLength;
  private String retCode;
  private String retMsg;

  public TaskLogger(Request paramRequest)
  {
    this.task = paramRequest;
  }

  /**
   * Strips the matching prefix and any query, e.g. prefix + "app/list?x=1" becomes "app/list";
   * other URLs are returned unchanged.
   */
  private static String stripUrlPrefix(String paramString)
  {
    int i;
    if (paramString.startsWith(AppConfig.androidAppUrl))
    {
      String str = paramString.replace(AppConfig.androidAppUrl, "");
      i = str.indexOf("?");
      paramString = i >= 0 ? str.substring(0, i) : str;
    }
    else if (paramString.startsWith(AppConfig.collectUrl))
    {
      String str = paramString.replace(AppConfig.collectUrl, "");
      i = str.indexOf("?");
      paramString = i >= 0 ? str.substring(0, i) : str;
    }
    return paramString;
  }

  private void reset()
  {
    this.startTime = 0L;
    this.connectTime = -3L;
    // -1 marks a time or value that was never recorded.
    this.requestTime = -1L;
    this.receiveTime = -1L;
    this.endTime = -1L;
    this.dataLength = -1L;
    this.errorCode = 0;
    this.httpCode = -1;
    this.errorMessage = "";
    this.remoteIp = "";
    this.contentLength = -1;
    this.retCode = "";
    this.retMsg = "";
  }

  /**
   * Empty URLs and other hosts are never logged; matching ones pass about 1 time in 12.
   */
  private boolean shouldLog()
  {
    return (!TextUtils.isEmpty(this.url))
        && ((this.url.startsWith(AppConfig.androidAppUrl)) || (this.url.startsWith(AppConfig.collectUrl)))
        ? randomSample() : false;
  }

  // Builds a pipe-separated timing record and hands it to the statistics manager.
  private void report()
  {
    String str1 = NetworkUtils.getNetworkType(this.task.getContext());
    String str2 = stripUrlPrefix(this.url);
    // Each phase runs from the previous recorded time, and unrecorded marks pass through as
    // negatives. E.g. start 1000, connect 1040, request 1100, receive 1300 and end 1500 give 40,
    // 60, 200 and a 500 total.
    long l1 = this.connectTime > 0L ? this.connectTime - this.startTime : this.connectTime;
    long l2 = this.connectTime > 0L ? this.connectTime : this.startTime;
    long l3 = this.requestTime > 0L ? this.requestTime - l2 : this.requestTime;
    long l4 = this.requestTime > 0L ? this.requestTime : l2;
    long l5 = this.receiveTime > 0L ? this.receiveTime - l4 : this.receiveTime;
    long l6 = this.endTime - this.startTime;
    HttpTaskManager.getInstance().getPrimaryStats();
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(str2).append("|");
    localStringBuilder.append(this.errorCode).append("|");
    localStringBuilder.append(this.httpCode).append("|");
    localStringBuilder.append(l6).append("|");
    localStringBuilder.append(str1).append("|");
    localStringBuilder.append("").append("|");
    localStringBuilder.append(l1).append("|");
    localStringBuilder.append(l3).append("|");
    localStringBuilder.append(l5).append("|");
    localStringBuilder.append(this.dataLength).append("|");
    localStringBuilder.append(this.remoteIp).append("|");
    localStringBuilder.append(this.errorMessage).append("|");
    localStringBuilder.append(this.cacheEnabled ? 1 : 0).append("|");
    localStringBuilder.append(this.hitCache ? 1 : 0).append("|");
    localStringBuilder.append(this.contentLength).append("|");
    localStringBuilder.append(this.retCode).append("|");
    localStringBuilder.append(this.retMsg);
    ActionDataManager.setString(this.task.getContext(), 68131097, localStringBuilder.toString());
  }

  public void start(String paramString)
  {
    this.url = paramString;
    // Sampling is decided once per start; when it is disabled, every mark below does nothing.
    this.enabled = shouldLog();
    if (this.enabled)
    {
      reset();
      this.startTime = System.currentTimeMillis();
    }
  }

  public void recordError(Throwable paramThrowable)
  {
    if (this.enabled)
    {
      if ((paramThrowable != null) && (!TextUtils.isEmpty(paramThrowable.getMessage())))
      {
        String str1 = paramThrowable.getMessage();
        // Messages are cut to 60 characters; a missing or empty message is recorded as "x".
        this.errorMessage = (str1 != null) && (str1.length() > 60) ? str1.substring(0, 60) : str1;
      }
      else
      {
        this.errorMessage = "x";
      }
      if ((this.task instanceof JsonHttpTask))
      {
        JsonHttpTask localJsonHttpTask = (JsonHttpTask)this.task;
        this.retCode = localJsonHttpTask.getErrorRetCode();
        String str2 = localJsonHttpTask.getErrorRetMsg();
        this.retMsg = (str2 != null) && (str2.length() > 60) ? str2.substring(0, 60) : str2;
      }
    }
  }

  public boolean randomSample()
  {
    // nextInt(12) yields 0 to 11, so one value in twelve passes, about 8%.
    return new Random().nextInt(12) == 1;
  }

  public void markRequest()
  {
    if (this.enabled)
      this.requestTime = System.currentTimeMillis();
  }

  public void markReceive()
  {
    if (this.enabled)
      this.receiveTime = System.currentTimeMillis();
  }

  /**
   * Copies the task's final state and reports it; the manager calls this from both onFinish and
   * onError.
   */
  public void finish()
  {
    if (this.enabled)
    {
      this.endTime = System.currentTimeMillis();
      this.errorCode = this.task.getErrorCode();
      this.httpCode = this.task.getHttpCode();
      this.dataLength = this.task.getDataLength();
      this.remoteIp = this.task.getRemoteIp();
      this.cacheEnabled = this.task.isResponseCacheEnabled();
      this.hitCache = this.task.isHitResponseCache();
      this.contentLength = this.task.getContentLength();
      report();
    }
  }
}
