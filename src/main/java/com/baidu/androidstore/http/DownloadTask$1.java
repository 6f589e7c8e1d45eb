package com.baidu.androidstore.http;

class DownloadTask$1
  implements Runnable
{
  final DownloadTask task;

  DownloadTask$1(DownloadTask paramDownloadTask)
  {
    this.task = paramDownloadTask;
  }

  /**
   * Runs later on the handler, so cancel is checked again here.
   */
  @Override
  public void run()
  {
    if ((this.task.listener != null) && (!this.task.isCancel()))
      this.task.listener.onSuccess(this.task.getTaskId());
  }
}
