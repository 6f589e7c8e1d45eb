package com.baidu.androidstore.downloads;

/**
 * Coarse download states, each carrying an int code from 0 to 6.
 */
public enum DownloadStatus {
	WAITING(0),
	DOWNLOADING(1),
	PAUSE(2),
	FAILED(3),
	CANCEL(4),
	FINISH(5),
	UNKNOWN(6);
	
	public int code;
	
	DownloadStatus(int code) {
		this.code = code;
	}
}
