package com.baidu.androidstore.http;

class JsonHttpTask$1
  implements Runnable
{
  final JsonHttpTask task;

  JsonHttpTask$1(JsonHttpTask paramJsonHttpTask)
  {
    this.task = paramJsonHttpTask;
  }

  /**
   * Rechecks cancel at run time. A listener exception clears the cache and is rethrown on the
   * handler thread.
   */
  @Override
  public void run()
  {
    if ((this.task.mListener != null) && (!this.task.isCancel()))
      try
      {
        this.task.mListener.onSuccess(this.task.getTaskId());
        return;
      }
      catch (Exception localException)
      {
        this.task.clearCache();
        throw new IllegalStateException("onSuccess run exception", localException);
      }
  }
}
