/*
 * Query chosen for flags with bit 1024 set. It lists files for pkg through listFilesNonRecursive,
 * and $2$1 sorts each file into a new SparseArray keyed by type. The whole flag, bit 1024
 * included, serves as the media mask.
 */
package com.baidu.androidstore.clean.appscan.task;

import android.util.SparseArray;

import com.baidu.androidstore.clean.scan.model.FileItem;

import java.util.List;

class AppCleanScanner$2 implements TrashQuery {
    final AppCleanScanner this$0;

    AppCleanScanner$2(AppCleanScanner appCleanScanner) {
        this.this$0 = appCleanScanner;
    }

    @Override // com.baidu.androidstore.clean.appscan.task.TrashQuery
    public boolean supports(int flag) {
        return (1024 & flag) != 0;
    }

    @Override // com.baidu.androidstore.clean.appscan.task.TrashQuery
    public SparseArray<List<FileItem>> queryEntries(int flag, String pkg) {
        SparseArray<List<FileItem>> results = new SparseArray<>();
        AppCleanScanner.listFilesNonRecursive(pkg, new AppCleanScanner$2$1(this, flag, results));
        return results;
    }
}
