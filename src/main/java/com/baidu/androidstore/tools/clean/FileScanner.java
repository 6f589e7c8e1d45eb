/*
 * Walks a directory tree on a new background thread, turns regular files into trash items through
 * the given FileScanTask, and reports progress back to that task. startScan seeds the task's size
 * counters, runs the recursive scanDirectory from depth zero, and maps its result code to a finish
 * or cancel callback. The task is shared state: scanDirectory reads its depth limit and its stop
 * and cancel flags, and it updates the task's counters as it goes.
 */
package com.baidu.androidstore.tools.clean;

import android.content.Context;
import android.os.Process;

import com.baidu.androidstore.utils.FileList;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageUtil;

import java.io.File;

/**
 * 文件扫描器
 * 使用自定义的FileList获取文件列表
 *
 */
public class FileScanner {

    private Context context;

    public FileScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 开始扫描
     *
     * @param dirToScan 扫描根目录
     * @param scanTask  扫描任务
     */
    public void startScan(final File dirToScan, final FileScanTask scanTask) {
        if (scanTask == null) {
            throw new IllegalArgumentException("scanTask should not be null");
        }
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                scanTask.onScanStart();
                scanTask.cacheSize = StorageUtil.getTotalBytes(dirToScan);
                // totalSize, the difference of the two StorageUtil figures, is the denominator for
                // progress, and junkSize is reset so progress starts from zero.
                scanTask.totalSize = scanTask.cacheSize - StorageUtil.getAvailableBytes(dirToScan);
                scanTask.junkSize = 0;
                Logger.logWithLevel(3, "FileScanner", "scanSize: " + scanTask.totalSize + " dir: " + dirToScan.getAbsolutePath());
                int result = scanDirectory(dirToScan, scanTask, 0);
                // 结果为2表示扫描被停止，不再回调
                if (result == 1) {
                    scanTask.onScanCancelled();
                } else if (result == 0) {
                    scanTask.onScanFinished();
                }
            }
        });
        t.start();
    }

    /**
     * 拿到文件夹的所有文件
     *
     * @param dir      待查询目录。
     * @param scanTask 扫描任务
     * @param depth    扫描深度
     *                 深度达到扫描任务的上限后不再向下查看
     * @return 0 扫描完成，1 已取消，2 已停止
     */
    final int scanDirectory(File dir, FileScanTask scanTask, int depth) {
        int scanDepth = depth + 1;
        // scanState acts as a depth limit. With a value of 2, the root (depth 0) and its
        // subdirectories (depth 1) are listed, and directories at depth 2 return 0 without being
        // listed.
        if (depth < scanTask.scanState) {
            FileList fileList = new FileList(dir);
            File[] files = fileList.listFiles();
            // An unreadable or empty directory counts as finished, so scanning of its siblings
            // goes on.
            if (files == null || files.length == 0) {
                return 0;
            }
            int count = files.length;
            for (int index = 0; index < count; ++index) {
                // Stop is checked before cancel, so when both are set the scan reports 2. The
                // flags are polled once per entry.
                if (scanTask.isStopped()) {
                    return 2;
                }
                if (scanTask.isCancelled()) {
                    return 1;
                }
                File file = files[index];
                if (file.isDirectory()) {
                    int result = scanDirectory(file, scanTask, scanDepth);
                    // A non-zero code from a subtree unwinds every level at once, and no further
                    // entries are visited.
                    if (result != 0) {
                        return result;
                    }
                } else {
                    if (file.isFile()) {
                        TrashItem trashItem = scanTask.createFileInfo(context, file);
                        if (trashItem != null) {
                            scanTask.addFile(trashItem);
                            scanTask.onFileFound(trashItem);
                        }
                        // Every regular file adds to junkSize, even when createFileInfo returns
                        // null.
                        scanTask.junkSize += file.length();
                        long now = System.currentTimeMillis();
                        // This is a rounded percentage: junkSize 26 MB of totalSize 1000 MB gives
                        // 2.6 + 0.5, which is truncated to 3.
                        int progress = (int) ((double) (scanTask.junkSize * 100.0 / (double) scanTask.totalSize) + 0.5);
                        // fileCount holds the last reported percentage. onProgress fires when that
                        // percentage changes or when more than 100 ms have passed since the last
                        // report.
                        if (now - scanTask.scanTime > 100 || progress != scanTask.fileCount) {
                            scanTask.scanTime = System.currentTimeMillis();
                            scanTask.fileCount = progress;
                            scanTask.onProgress(file, progress);
                        }
                    }
                }
            }
        }
        return 0;
    }
}
