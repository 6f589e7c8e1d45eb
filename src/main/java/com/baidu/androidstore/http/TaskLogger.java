/*
 * Samples timings for requests to the two AppConfig base URLs and writes one pipe-separated record
 * per sampled request through ActionDataManager. start decides sampling and stamps the start time.
 * markRequest and markReceive stamp the connect and response moments. recordError keeps shortened
 * error text and, for JSON tasks, the server's retCode and retMsg. finish copies the request's
 * counters and reports. Every mark is a no-op unless start enabled logging, and HttpTaskManager
 * drives these calls from engine events.
 */
package com.baidu.androidstore.http;

import android.text.TextUtils;

import com.baidu.androidstore.net.request.Request;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.NetworkUtils;

import java.util.Random;

public class TaskLogger
{
  private long startTime;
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

  public TaskLogger(Request request)
  {
    this.task = request;
  }

  /**
   * Strips the matching base URL and the query, so a base URL followed by list?page=2 becomes
   * list; other URLs are returned whole.
   */
  private static String stripUrlPrefix(String url)
  {
    int queryStart;
    if (url.startsWith(AppConfig.androidAppUrl))
    {
      String path = url.replace(AppConfig.androidAppUrl, "");
      queryStart = path.indexOf("?");
      url = queryStart >= 0 ? path.substring(0, queryStart) : path;
    }
    else if (url.startsWith(AppConfig.collectUrl))
    {
      String path = url.replace(AppConfig.collectUrl, "");
      queryStart = path.indexOf("?");
      url = queryStart >= 0 ? path.substring(0, queryStart) : path;
    }
    return url;
  }

  /**
   * The -1 values mark timestamps and counters not yet filled in, and report copies them as they
   * are.
   */
  private void reset()
  {
    this.startTime = 0L;
    this.connectTime = -3L;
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
   * Only non-empty URLs under the app or collect base URLs qualify, and then only when
   * randomSample hits.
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
    String networkType = NetworkUtils.getNetworkType(this.task.getContext());
    String urlPath = stripUrlPrefix(this.url);
    // A stamp that is not positive, like the -3 or -1 defaults, is reported as it is, and the next
    // phase is measured from the last real stamp. For example, start 1000, request 1200, receive
    // 1500 and end 1800 with no connect stamp gives connect -3, request 200, receive 300 and total
    // 800.
    long connectDuration = this.connectTime > 0L ? this.connectTime - this.startTime : this.connectTime;
    long connectEnd = this.connectTime > 0L ? this.connectTime : this.startTime;
    long requestDuration = this.requestTime > 0L ? this.requestTime - connectEnd : this.requestTime;
    long requestEnd = this.requestTime > 0L ? this.requestTime : connectEnd;
    long receiveDuration = this.receiveTime > 0L ? this.receiveTime - requestEnd : this.receiveTime;
    long totalDuration = this.endTime - this.startTime;
    HttpTaskManager.getInstance().getPrimaryStats();
    StringBuilder record = new StringBuilder();
    record.append(urlPath).append("|");
    record.append(this.errorCode).append("|");
    record.append(this.httpCode).append("|");
    record.append(totalDuration).append("|");
    record.append(networkType).append("|");
    record.append("").append("|");
    record.append(connectDuration).append("|");
    record.append(requestDuration).append("|");
    record.append(receiveDuration).append("|");
    record.append(this.dataLength).append("|");
    record.append(this.remoteIp).append("|");
    record.append(this.errorMessage).append("|");
    record.append(this.cacheEnabled ? 1 : 0).append("|");
    record.append(this.hitCache ? 1 : 0).append("|");
    record.append(this.contentLength).append("|");
    record.append(this.retCode).append("|");
    record.append(this.retMsg);
    ActionDataManager.setString(this.task.getContext(), 68131097, record.toString());
  }

  public void start(String url)
  {
    this.url = url;
    // Sampling is decided anew on each start, and fields are reset only for sampled runs.
    this.enabled = shouldLog();
    if (this.enabled)
    {
      reset();
      this.startTime = System.currentTimeMillis();
    }
  }

  public void recordError(Throwable error)
  {
    if (this.enabled)
    {
      if ((error != null) && (!TextUtils.isEmpty(error.getMessage())))
      {
        String message = error.getMessage();
        // Messages longer than 60 characters are cut to 60; a missing or empty message is stored
        // as x.
        this.errorMessage = (message != null) && (message.length() > 60) ? message.substring(0, 60) : message;
      }
      else
      {
        this.errorMessage = "x";
      }
      // Server return codes come only from JsonHttpTask, which fills them when a body fails to
      // parse.
      if ((this.task instanceof JsonHttpTask))
      {
        JsonHttpTask jsonTask = (JsonHttpTask)this.task;
        this.retCode = jsonTask.getErrorRetCode();
        String retMessage = jsonTask.getErrorRetMsg();
        this.retMsg = (retMessage != null) && (retMessage.length() > 60) ? retMessage.substring(0, 60) : retMessage;
      }
    }
  }

  public boolean randomSample()
  {
    // Picks one of 12 values, so about 1 request in 12 (8.3%) is sampled.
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

  public void finish()
  {
    // The request's counters are read at this moment, so values set after finish are not reported.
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
