package com.baidu.androidstore.clean.media.scan;

import com.baidu.androidstore.clean.cache.TrashGroup;

import java.util.List;

/**
 * 扫描结果回调
 * 
 */
public interface ScanCallback {
	/***
	 * 没有图片或扫描出错时回调
	 */
	public void onScanStart();

	/**
	 * 
	 * @param count
	 *            已扫描数
	 * @param total
	 *            总数
	 * @param path
	 *            当前正在扫描
	 */
	public void onProgress(int count, int total, String path);

	/***
	 * 扫描完毕
	 * 
	 * @param size
	 *            总大小
	 */
	public void onScanComplete(long size);

	/***
	 * 扫描结果存放
	 * 
	 * @param buckets
	 *            按文件夹分组的结果
	 */
	void onBucketsReady(List<TrashGroup> buckets);
}
