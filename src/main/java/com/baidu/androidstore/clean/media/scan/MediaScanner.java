/*
 * Scans the external image store and groups images whose files exist into TrashGroups keyed by
 * bucket id, reporting progress, buckets and total size through a ScanCallback. One shared
 * instance keeps the thumbnail map, bucket map and scanned flag between calls. Queries use the
 * static resolver stored by getInstance, so that must be called first. scanImages loads
 * thumbnails, reads image rows, then calls notifyBuckets before onScanComplete.
 */
package com.baidu.androidstore.clean.media.scan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.androidstore.clean.cache.TrashEntry;
import com.baidu.androidstore.clean.cache.TrashGroup;
import com.baidu.androidstore.clean.cache.TrashType;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android 图片扫描器
 */
public class MediaScanner {
	public static final Comparator<TrashGroup> bucketOrder = new BucketComparator();
	private static Collator collator = Collator.getInstance();
	static ContentResolver resolver;
	/**
	 * Maps an image id, as decimal text, to its thumbnail path; scanImages looks entries up by
	 * TrashEntry.name, which holds the same id.
	 */
	HashMap<String,String> thumbnails = new HashMap<String,String>();
	
	List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	HashMap<String, TrashGroup> buckets = new HashMap<String, TrashGroup>();
	/**
	 * Set after a scan reads through the image cursor; refresh uses it to skip rescanning when
	 * rescan is false.
	 */
	boolean scanned = false;

	private static MediaScanner instance;

	private MediaScanner() {
	}

	/**
	 * Lazily creates the single instance; each call replaces the static resolver, so later scans
	 * use the most recent caller's resolver.
	 */
	public static synchronized MediaScanner getInstance(ContentResolver resolver) {
		if (instance == null) {
			instance = new MediaScanner();
		}
		MediaScanner.resolver = resolver;
		return instance;
	}
	
	private void loadThumbnails(){
		Cursor cursor = null;
		try {
			// 获取图片缩略图
			String[] projection = { MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.DATA };
			cursor = resolver
					.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
							projection,
							null,
							null,
							null
							);
			readThumbnails(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
			cursor.close();
		}
	}
	private void readThumbnails(Cursor cursor){
		if( cursor.moveToFirst()){
			int iId = cursor.getColumnIndex( MediaStore.Images.Thumbnails._ID);
			int iImageId = cursor.getColumnIndex( MediaStore.Images.Thumbnails.IMAGE_ID);
			int iData = cursor.getColumnIndex( MediaStore.Images.Thumbnails.DATA);
			do{
				cursor.getInt( iId);
				int imageId = cursor.getInt( iImageId);
				String data = cursor.getString( iData);
				thumbnails.put(""+imageId, data);
			}while(cursor.moveToNext());
		}
	}
	
	private void notifyBuckets(ScanCallback cb){
		List<TrashGroup> list = new ArrayList<TrashGroup>();
		for(Map.Entry<String, TrashGroup> e : buckets.entrySet())
			list.add(e.getValue());
		if(list.size() > 0){
			//提取照相机媒体信息
			TrashGroup tg = null;
			for(TrashGroup item : list){
				if(item == null)continue;
				if("Camera".equals(item.title))
					tg = item;
			}
			// Groups are sorted by entry count, then the last group titled "Camera" found is moved
			// to the front; counts Camera 3, A 10, B 5 give Camera, A, B.
			Collections.sort(list, bucketOrder);
			if(tg != null){list.remove(tg);list.add(0,tg);}
		}
		// onBucketsReady is called even with an empty list.
		cb.onBucketsReady(list);
	}
	

	/**
	 * 扫描图片
	 * 
	 * @param cb
	 */
	void scanImages(boolean breaker, ScanCallback cb) {
		// Both maps are cleared so each scan starts fresh; thumbnails must be loaded before the
		// loop, which reads them per entry.
		if(buckets!=null)buckets.clear();
		if(thumbnails!=null)thumbnails.clear();
		loadThumbnails();
		Cursor cursor = null;
		try {
			String[] projection = new String[] {
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.BUCKET_ID,
					MediaStore.Images.ImageColumns.PICASA_ID,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.DISPLAY_NAME,
					MediaStore.Images.ImageColumns.TITLE,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Images.ImageColumns.DATE_MODIFIED};
			 cursor = resolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
			// A null cursor is reported like an empty result.
			if (cursor == null) {
				cb.onScanStart();
				return;
			}
			// total counts every row, but progress advances only for files on disk, so with 10
			// rows and 2 missing files the last progress call reports 7 of 10.
			int total = cursor.getCount();
			if (total == 0) {
				// Nothing found
				cb.onScanStart();
				return;
			}
			long humenSize = 0L;
			if (cursor.moveToFirst()) {
				int iId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
				int iData = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				int iDisplayName = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
				int iTitle = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
				int iSize = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
				int iBucketDisplayName = cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
				int iBucketId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
				int iPicasaId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.PICASA_ID);
				int iDateModified = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
				int iCount = 0;
				do {
					// A true breaker returns at the first row with no further callback and leaves
					// scanned unchanged.
					if(breaker)return;
					TrashEntry me = new TrashEntry();
					me.name = cursor.getString(iId);
					cursor.getString(iDisplayName);
					me.path = cursor.getString(iData);
					cursor.getString(iTitle);
					long size = cursor.getLong(iSize);
					me.fileSize = size;
					String bucketName = cursor.getString(iBucketDisplayName);
					String bucketId = cursor.getString(iBucketId);
					cursor.getString(iPicasaId);
					me.timestamp = cursor.getLong(iDateModified);
					
					//判断文件是否存在
					File entryFile = new File(me.path);
					// Rows whose file is missing are skipped entirely: not counted in size,
					// buckets or progress.
					if (entryFile.exists()) {
						humenSize += size;

						// bucket 容错
						if (TextUtils.isEmpty(bucketName))
							bucketName = "";

						// Rows sharing a bucket id share one TrashGroup; its path holds the id and
						// its title the first row's display name.
						TrashGroup bucket = buckets.get(bucketId);
						if (bucket == null) {
							bucket = new TrashGroup();
							bucket.path = bucketId;
							buckets.put(bucketId, bucket);
							bucket.type = TrashType.IMAGE_FILE;
							bucket.entries = new ArrayList<TrashEntry>();
							bucket.title = bucketName;
						}
						
						bucket.count ++;
						bucket.size += size;
						bucket.selected = false;
						bucket.visible = false;
						me.selected = false;
						me.visible = false;
						me.thumbnail = thumbnails.get(me.name);
						bucket.entries.add(me);
						cb.onProgress(iCount, total, me.path);
						iCount++;
					}
				} while (cursor.moveToNext());
			}

			scanned = true;
			if (breaker)
				return;

			notifyBuckets(cb);
			
			cb.onScanComplete(humenSize);
		} catch (Exception e) {
			// Any exception, including a missing column from getColumnIndexOrThrow, is reported
			// through onScanStart like an empty result.
			cb.onScanStart();
		}finally{
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * rescan true always scans; otherwise a scan runs only if no earlier scan has set scanned.
	 */
	public void refresh(boolean rescan, boolean breaker, ScanCallback cb) {
		if(rescan){
			scanImages(breaker, cb);
		}else{
			if(!rescan){
				if(!scanned){
					scanImages(breaker, cb);
				}
			}
		}
	}
}
