/*
 * Plain holder for one download's state, filled from a provider row by fromCursor. currentBytes is
 * taken from the saved file's length on disk rather than from a column. The raw status is
 * collapsed into a DownloadStatus, and errorCode keeps the raw code only when that status is
 * FAILED.
 */
package com.baidu.androidstore.downloads;

import android.database.Cursor;

import com.baidu.androidstore.downloads.provider.DownloadContract;
import com.baidu.androidstore.utils.DeviceUtils;

import java.io.File;

public class DownloadInfo {
	
	public String sourceKey = null;
	/**
	 * Stays -1 until filled from a row.
	 */
	public long downloadId = -1;
	public String uri = null;
	public String originalUri = null;
	public String fileName = null;
	public String savePath = "";
	public long totalBytes = 0;
	public long currentBytes = 0;
	public DownloadStatus status = DownloadStatus.UNKNOWN;
	/**
	 * -1 whenever the status is not FAILED.
	 */
	public int errorCode = -1;
	public String hostAddress;
	
	public static DownloadInfo fromCursor(Cursor c) {
		DownloadInfo info = new DownloadInfo();
		info.sourceKey = c.getString(c.getColumnIndexOrThrow("sourcekey"));
		info.downloadId = c.getLong(c.getColumnIndexOrThrow("_id"));
	    info.originalUri = c.getString(c.getColumnIndexOrThrow("uri"));
	    info.fileName = c.getString(c.getColumnIndexOrThrow("_data"));
		info.savePath = c.getString(c.getColumnIndexOrThrow("_data"));
		info.totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
		try {
		    // A null savePath makes new File throw, which is caught and leaves currentBytes at 0.
		    // A missing file also gives a length of 0.
		    File file = new File(info.savePath);
		    info.currentBytes = file.length();
		} catch (Exception e) {
		    // current size stays 0 when the file can't be read
		}
		final int statusCode = c.getInt(c.getColumnIndexOrThrow("status"));
		info.status = statusFromCode(statusCode);
		info.hostAddress = c.getString(c.getColumnIndexOrThrow("hostaddress"));

		// For example, raw 404 falls to the default case, so the status is FAILED and errorCode is
		// 404; raw 193 gives PAUSE and errorCode -1.
		if (info.status == DownloadStatus.FAILED) {
		    info.errorCode = statusCode;
		} else {
		    info.errorCode = -1;
		}
		return info;
	}
	
	private static DownloadStatus statusFromCode(int code) {
		// Codes 190 and 194 through 196 all count as WAITING, and only 193 is PAUSE.
		switch (code) {
		default:
			assert (DownloadContract.isStatusError(code) == true);
			return DownloadStatus.FAILED;
		case 200:
			return DownloadStatus.FINISH;
		case 190:
		case 194:
		case 195:
		case 196:
			return DownloadStatus.WAITING;
		case 193:
			return DownloadStatus.PAUSE;
		case 192:
			return DownloadStatus.DOWNLOADING;
		}
	}
	
	public String getSourceKey() {
		return sourceKey;
	}
	
	public long getDownloadId() {
		return downloadId;
	}
	
	public String getUri() {
		return uri;
	}
	
	public String getSavePath() {
		return savePath;
	}
	
	public DownloadStatus getStatus() {
		return status;
	}
	
	/**
	 * Clears only progress and status; the id, URIs and paths are kept.
	 */
	public void reset() {
		currentBytes = 0;
		totalBytes = 0;
		status = DownloadStatus.UNKNOWN;
		errorCode = -1;
	}
	
	public void setUri(String uri) {
		// Stores the normalized form. fromCursor fills originalUri, not this field.
		this.uri = DeviceUtils.normalizeUrl(uri);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Id=").append(downloadId).append("]")
			.append("[Uri=").append(uri).append("]")
			.append("[FileName=").append(fileName).append("]")
			.append("[SavePath=").append(savePath).append("]")
			.append("[TotalBytes=").append(totalBytes).append("]")
			.append("[CurrentBytes=").append(currentBytes).append("]")
			.append("[Status=").append(status.toString()).append("]");
		return sb.toString();
	}
}
