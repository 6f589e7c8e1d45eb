package com.baidu.androidstore.http;

/**
 * onFailed receives the task id first, then the error code.
 */
public abstract interface TaskCallback
{
  public abstract void onFailed(int paramInt1, int paramInt2);

  public abstract void onSuccess(int paramInt);
}
