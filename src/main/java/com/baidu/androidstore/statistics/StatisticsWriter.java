/*
 * Buffers text chunks in a lock-free queue and writes them to its StatisticsFile on a background
 * thread. enqueue adds a chunk and pokes a DelayedTrigger, which runs this object's run on a
 * HandlerThread shared by every writer. run drains the queue and appends the batch to the file.
 * After each file write, the listener hears onWritten, and then onOverflow if the file has grown
 * past the size limit.
 */
package com.baidu.androidstore.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.androidstore.utils.DelayedTrigger;

import java.util.concurrent.ConcurrentLinkedQueue;

public class StatisticsWriter implements Runnable {
    private StatisticsFile mStorage;
    private Context mContext;
    private DelayedTrigger mThrottle;
    private StatisticsWriterListener mListener;
    private ConcurrentLinkedQueue<QueueEntry> mQueue;
    /**
     * The default limit is 128 KB, that is 131072 bytes; setMaxBufferSize(64) makes it 65536.
     */
    private long mMaxBufferSize = 128L * 1024L;
    private static HandlerThread sHandlerThread;

    public StatisticsWriter(Context context, StatisticsWriterListener listener) {
        mQueue = new ConcurrentLinkedQueue<QueueEntry>();
        mContext = context;
        mListener = listener;
        // The class lock ensures only one shared HandlerThread is ever started, even when writers
        // are built on several threads at once.
        synchronized (StatisticsWriter.class) {
            if (sHandlerThread == null) {
                sHandlerThread = new HandlerThread("StatisticsWriter");
                sHandlerThread.start();
            }
        }
        Handler handler = new Handler(sHandlerThread.getLooper());
        mThrottle = new DelayedTrigger("StatisticsThrottle", this, handler, 500, 3 * 1000);
    }

    private void writeChunk(String chunk) {
        // With no storage set, the chunk is dropped, since run has already taken it off the queue.
        if (mStorage != null) {
            mStorage.write(chunk);
            if (mListener != null) {
                mListener.onWritten(this);
                if (isOverLimit()) {
                    mListener.onOverflow(this);
                }
            }
        }
    }

    /**
     * Uses the file's size on disk, so the check counts everything written so far and not just
     * this chunk; with no storage the size is 0 and it never overflows.
     */
    private boolean isOverLimit() {
        long size = mStorage != null ? mStorage.getSize() : 0L;
        return size > mMaxBufferSize;
    }

    private void appendChunk(String chunk) {
        if (mStorage != null) {
            mStorage.append(chunk);
            if (mListener != null) {
                mListener.onWritten(this);
                if (isOverLimit()) {
                    mListener.onOverflow(this);
                }
            }
        }
    }

    public void flush() {
        mThrottle.trigger(2);
    }

    public void setMaxBufferSize(int kilobytes) {
        mMaxBufferSize = kilobytes * 1024L;
    }

    public void setStorage(StatisticsFile storage) {
        mStorage = storage;
    }

    public void enqueue(String chunk) {
        mQueue.add(new QueueEntry(1, chunk));
        mThrottle.trigger(1);
    }

    // Entries of type 1 are batched and appended; type 0 overwrites the file with its content.
    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        while (true) {
            QueueEntry entry = mQueue.poll();
            if (entry == null) {
                break;
            }
            if (entry.type == 1) {
                builder.append((String) entry.object);
            } else if (entry.type == 0) {
                // Pending appends are written before an overwrite so the file sees entries in
                // queue order; queued chunks A and B followed by an overwrite with C append AB,
                // then leave only C.
                if (builder.length() > 0) {
                    appendChunk(builder.toString());
                    builder = new StringBuilder();
                }
                writeChunk((String)entry.object);
            }
        }
        if (builder.length() > 0) {
            appendChunk(builder.toString());
        }
    }
}
