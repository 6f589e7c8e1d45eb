package com.baidu.androidstore.http;

class JsonHttpTask$2
  implements Runnable
{
  final JsonHttpTask task;
  final boolean force;

  JsonHttpTask$2(JsonHttpTask paramJsonHttpTask, boolean paramBoolean)
  {
    this.task = paramJsonHttpTask;
    this.force = paramBoolean;
  }

  /**
   * force lets a cache-only task deliver its cached result after onStart has cancelled it;
   * exceptions clear the cache and are rethrown.
   */
  @Override
  public void run()
  {
    if ((this.task.mListener != null) && ((this.task.mListener instanceof CacheTaskCallback)) && ((!this.task.isCancel()) || (this.force)))
      try
      {
        ((CacheTaskCallback)this.task.mListener).onCacheSuccess(this.task.getTaskId());
        return;
      }
      catch (Exception localException)
      {
        this.task.clearCache();
        throw new IllegalStateException("onCacheSuccess run exception", localException);
      }
  }
}
