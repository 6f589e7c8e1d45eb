/*
 * Keeps two separate shared FIFO queues of lower-cased text records, one for pairs and one for
 * triples, and drains each in chunks of up to 20. Entries go in through addPairRecord or
 * addTripleRecord and come out through the matching take method.
 */
package com.baidu.androidstore.clean.scan.cache.stats.queue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TextRecordQueue {

	private LinkedList<TextRecord> tripleRecords = new LinkedList<TextRecord>();
	private LinkedList<TextRecord> pairRecords = new LinkedList<TextRecord>();

	private static volatile TextRecordQueue instance = null;
	private int batchSize = 20;

	private TextRecordQueue() {
	}

	public static TextRecordQueue getInstance() {
		if (instance == null) {
			synchronized (TextRecordQueue.class) {
				if (instance == null) {
					instance = new TextRecordQueue();
				}
			}
		}
		return instance;
	}

	public void addPairRecord(String firstValue, String secondValue) {
		TextRecord textRecord = new TextRecord(this);
		// Lower-cases with the default locale; null values stay null, and pair records leave
		// thirdValue null.
		textRecord.firstValue = firstValue != null ? firstValue.toLowerCase() : null;
		textRecord.secondValue = secondValue != null ? secondValue.toLowerCase() : null;
		pairRecords.add(textRecord);
	}

	public void addTripleRecord(String firstValue, String secondValue, String thirdValue) {
		TextRecord textRecord = new TextRecord(this);
		textRecord.firstValue = firstValue != null ? firstValue.toLowerCase() : null;
		textRecord.secondValue = secondValue != null ? secondValue.toLowerCase() : null;
		textRecord.thirdValue = thirdValue != null ? thirdValue.toLowerCase() : null;
		tripleRecords.add(textRecord);
	}

	/**
	 * With more than 20 triples queued, removes and returns the oldest 20; otherwise returns them
	 * all and clears the queue, so an empty queue yields an empty list, never null.
	 */
	public List<TextRecord> takeTripleBatch() {
		List<TextRecord> batch = new ArrayList<TextRecord>();
		if (tripleRecords.size() > batchSize) {
			for (int i = 0; i < batchSize; i++) {
				TextRecord record = tripleRecords.remove();
				batch.add(record);
			}
		} else {
			batch = new ArrayList<TextRecord>(tripleRecords);
			tripleRecords.clear();
		}

		return batch;
	}

	/**
	 * Uses the same chunking as takeTripleBatch, on the pair queue; with 21 queued, this call
	 * returns 20 and the next returns 1.
	 */
	public List<TextRecord> takePairBatch() {
		List<TextRecord> batch = new ArrayList<TextRecord>();
		if (pairRecords.size() > batchSize) {
			for (int i = 0; i < batchSize; i++) {
				TextRecord record = pairRecords.remove();
				batch.add(record);
			}
		} else {
			batch = new ArrayList<TextRecord>(pairRecords);
			pairRecords.clear();
		}

		return batch;
	}
}
