/*
 * Holds up to three text values for one TextRecordQueue entry, plus the queue that created it.
 */
package com.baidu.androidstore.clean.scan.cache.stats.queue;

public class TextRecord {

	public String firstValue;
	public String secondValue;
	public String thirdValue;

	final TextRecordQueue owner;

	public TextRecord(TextRecordQueue queue) {
		this.owner = queue;
	}
}
