/*
 * Holds one start and end time pair plus the RecordQueue that created it.
 */
package com.baidu.androidstore.clean.scan.cache.stats.queue;

public class TimeRecord {

	public long startTime;
	public long endTime;

	final RecordQueue owner;

	public TimeRecord(RecordQueue owner) {
		this.owner = owner;
	}
}
