package com.baidu.androidstore.http;

class JsonHttpTask$3
  implements Runnable
{
  final JsonHttpTask task;
  final int errorCode;

  JsonHttpTask$3(JsonHttpTask paramJsonHttpTask, int paramInt)
  {
    this.task = paramJsonHttpTask;
    this.errorCode = paramInt;
  }

  /**
   * Rechecks cancel at run time, so a later cancel suppresses the failure.
   */
  @Override
  public void run()
  {
    if ((this.task.mListener != null) && (!this.task.isCancel()))
      this.task.mListener.onFailed(this.task.getTaskId(), this.errorCode);
  }
}
