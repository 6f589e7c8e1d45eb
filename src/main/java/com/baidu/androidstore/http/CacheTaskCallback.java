/*
 * Task callback that additionally reports results served from a local cache.
 */
package com.baidu.androidstore.http;

public abstract interface CacheTaskCallback extends TaskCallback
{
  public abstract void onCacheSuccess(int taskId);
}
