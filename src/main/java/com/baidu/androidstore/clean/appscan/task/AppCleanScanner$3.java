/*
 * Query chosen for flags with bit 2048 set. It lists files for pkg without recursion and fills a
 * new SparseArray through $3$1. Bit 2048 is removed to form the junk type; for example, flags 2056
 * give junkType 8.
 */
package com.baidu.androidstore.clean.appscan.task;

import android.util.SparseArray;

import com.baidu.androidstore.clean.scan.model.FileItem;

import java.util.List;

class AppCleanScanner$3 implements TrashQuery {
    final AppCleanScanner this$0;

    AppCleanScanner$3(AppCleanScanner appCleanScanner) {
        this.this$0 = appCleanScanner;
    }

    @Override // com.baidu.androidstore.clean.appscan.task.TrashQuery
    public boolean supports(int flag) {
        return (flag & 2048) != 0;
    }

    @Override // com.baidu.androidstore.clean.appscan.task.TrashQuery
    public SparseArray<List<FileItem>> queryEntries(int flags, String pkg) {
        SparseArray<List<FileItem>> results = new SparseArray<>();
        AppCleanScanner.listFilesNonRecursive(pkg, new AppCleanScanner$3$1(this, results, flags & ~2048, flags));
        return results;
    }
}
