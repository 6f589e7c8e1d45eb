/*
 * Relays scan callbacks to one outer ScanListener and keeps the items and totals of a scan. A
 * callback is passed on only while a listener is set and mStopped is false. With a Handler set it
 * is posted to that handler's thread; otherwise it runs on the calling thread. createFileInfo
 * turns a File into a TrashItem, addFile collects items into the list that getFiles returns, and
 * the public fields hold the scan's state, time, count and sizes for other code to fill and read.
 */
package com.baidu.androidstore.tools.clean;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanTask extends ScanTask implements ScanListener {

    public int scanState = 8;
    /**
     * This class never updates these values; addFile, for example, changes neither fileCount nor
     * totalSize.
     */
    public long scanTime;
    public int fileCount;
    public long totalSize;
    public long junkSize;
    public long cacheSize;

    /**
     * getFiles hands out this same list, so later addFile calls show up in earlier results.
     */
    private List<TrashItem> files = new ArrayList<TrashItem>();
    /**
     * Read again on each delivery, including inside posted runnables, so clearing it also stops
     * callbacks that are already queued.
     */
    ScanListener listener;

    /**
     * When null, callbacks run on the thread that reports them; a Handler of the UI thread moves
     * them there.
     */
    private Handler handler;


    /**
     * For a missing path, length and lastModified come back as 0 and type stays unset.
     */
    public TrashItem createFileInfo(Context context, File file) {
        TrashItem fileInfo = new TrashItem();
        fileInfo.path = file.getAbsolutePath();
        fileInfo.size = file.length();
        fileInfo.name = file.getName();
        fileInfo.modifiedTime = file.lastModified();
        // type 0 is a file, 1 a directory
        if (file.isFile()) {
            fileInfo.type = 0;
        } else if (file.isDirectory()) {
            fileInfo.type = 1;
        }
        return fileInfo;
    }


    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onFileFound(final TrashItem item) {
        // The listener and the stop flag are checked again inside the posted runnable, because
        // stopping may happen between post and run. Without a handler, the listener is called on
        // the caller's thread.
        if (listener != null && !mStopped) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !mStopped) {
                            listener.onFileFound(item);
                        }
                    }
                });
            } else {
                listener.onFileFound(item);
            }
        }
    }

    /**
     * Can be changed mid-scan; queued callbacks go to whichever listener is set when they run.
     */
    public void setListener(
            ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Passes file and percentage through unchanged. Each call posts its own runnable, so a fast
     * scan can queue many progress callbacks.
     */
    @Override
    public void onProgress(final File file, final int percentage) {
        if (listener != null && !mStopped) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !mStopped) {
                            listener.onProgress(file, percentage);
                        }
                    }
                });
            } else {
                listener.onProgress(file, percentage);
            }
        }
    }

    /**
     * Items are appended in call order, and duplicates are kept.
     */
    public void addFile(TrashItem fileInfo) {
        files.add(fileInfo);
    }

    public List<TrashItem> getFiles() {
        return files;
    }

    /**
     * Same forwarding as onFileFound: nothing is delivered once stopped or when no listener is
     * set.
     */
    @Override
    public void onScanStart() {
        if (listener != null && !mStopped) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !mStopped) {
                            listener.onScanStart();
                        }
                    }
                });
            } else {
                listener.onScanStart();
            }
        }
    }

    /**
     * Follows the same rule, so once mStopped is set the cancel callback itself is not delivered.
     */
    @Override
    public void onScanCancelled() {
        if (listener != null && !mStopped) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !mStopped) {
                            listener.onScanCancelled();
                        }
                    }
                });
            } else {
                listener.onScanCancelled();
            }
        }
    }

    /**
     * A handler runs posted runnables in order, so with a handler the listener gets this after all
     * progress and found-file callbacks posted earlier.
     */
    @Override
    public void onScanFinished() {
        if (listener != null && !mStopped) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !mStopped) {
                            listener.onScanFinished();
                        }
                    }
                });
            } else {
                listener.onScanFinished();
            }
        }
    }
}
