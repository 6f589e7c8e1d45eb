package com.baidu.androidstore.downloads;

/**
 * Receives a download's id and DownloadInfo; DownloadDispatcher.cancel invokes it on the main
 * thread.
 */
public interface DownloadStatusListener {

	void onStatusChanged(long downloadId, DownloadInfo info);
	
}
