/*
 * Receives a task's outcome: success, or failure with an integer error code.
 */
package com.baidu.androidstore.http;

public abstract interface TaskCallback
{
  public abstract void onFailed(int taskId, int errorCode);

  public abstract void onSuccess(int taskId);
}
