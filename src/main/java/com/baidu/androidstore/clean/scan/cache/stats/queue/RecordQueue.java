/*
 * Keeps start/end time pairs in one shared FIFO queue and drains them through takeBatch in chunks
 * of at most 20.
 */
package com.baidu.androidstore.clean.scan.cache.stats.queue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecordQueue {

	private LinkedList<TimeRecord> records = new LinkedList<TimeRecord>();
	/**
	 * Volatile so that the double-checked lazy creation in getInstance hands other threads a fully
	 * built queue.
	 */
	private static volatile RecordQueue instance = null;
	private int batchSize = 20;

	private RecordQueue() {
	}

	public static RecordQueue getInstance() {
		if (instance == null) {
			synchronized (RecordQueue.class) {
				if (instance == null) {
					instance = new RecordQueue();
				}
			}
		}
		return instance;
	}

	public void addRecord(long startTime, long endTime) {
		TimeRecord record = new TimeRecord(this);
		record.startTime = startTime;
		record.endTime = endTime;
		records.add(record);
	}

	/**
	 * Returns the oldest 20 records when more than 20 are queued, otherwise all of them, emptying
	 * the queue; with 25 queued, successive calls return 20, then 5, then an empty list.
	 */
	public List<TimeRecord> takeBatch() {
		List<TimeRecord> batch = new ArrayList<TimeRecord>();
		if (records.size() > batchSize) {
			for (int i = 0; i < batchSize; i++) {
				TimeRecord record = records.remove();
				batch.add(record);
			}
		} else {
			batch = new ArrayList<TimeRecord>(records);
			records.clear();
		}

		return batch;
	}
}
