/*
 * Query chosen when neither bit 1024 nor bit 2048 is set (3072 = 1024 + 2048). Unlike $2 and $3 it
 * traverses pkg with walkFiles, and $4$1 filters each file by media type into a new SparseArray.
 */
package com.baidu.androidstore.clean.appscan.task;

import android.util.SparseArray;

import com.baidu.androidstore.clean.scan.model.FileItem;

import java.util.List;

class AppCleanScanner$4 implements TrashQuery {
    final AppCleanScanner this$0;

    AppCleanScanner$4(AppCleanScanner appCleanScanner) {
        this.this$0 = appCleanScanner;
    }

    @Override // com.baidu.androidstore.clean.appscan.task.TrashQuery
    public boolean supports(int flag) {
        return (flag & 3072) == 0;
    }

    @Override // com.baidu.androidstore.clean.appscan.task.TrashQuery
    public SparseArray<List<FileItem>> queryEntries(int flags, String pkg) {
        SparseArray<List<FileItem>> results = new SparseArray<>();
        AppCleanScanner.walkFiles(pkg, new AppCleanScanner$4$1(this, flags, results));
        return results;
    }
}
