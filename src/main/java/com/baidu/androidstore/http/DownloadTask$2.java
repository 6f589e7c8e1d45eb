package com.baidu.androidstore.http;

class DownloadTask$2
  implements Runnable
{
  final DownloadTask task;
  final boolean force;
  final int errorCode;

  DownloadTask$2(DownloadTask paramDownloadTask, boolean paramBoolean, int paramInt)
  {
    this.task = paramDownloadTask;
    this.force = paramBoolean;
    this.errorCode = paramInt;
  }

  /**
   * Rechecks cancel at run time; a forced failure is still delivered after cancel.
   */
  @Override
  public void run()
  {
    if ((this.task.listener != null) && ((!this.task.isCancel()) || (this.force)))
      this.task.listener.onFailed(this.task.getTaskId(), this.errorCode);
  }
}
