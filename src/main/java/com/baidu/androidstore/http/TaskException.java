package com.baidu.androidstore.http;

/**
 * errorCode is the value that failure handling passes to onFailed.
 */
public class TaskException extends Exception
{
  public int errorCode;

  public TaskException(int paramInt, String paramString)
  {
    super(paramString);
    this.errorCode = paramInt;
  }

  public TaskException(int paramInt, String paramString, Throwable paramThrowable)
  {
    super(paramString, paramThrowable);
    this.errorCode = paramInt;
  }
}
