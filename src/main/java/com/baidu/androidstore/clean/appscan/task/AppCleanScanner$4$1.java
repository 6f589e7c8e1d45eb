/*
 * FileCallback used by the $4 query: each file whose MediaType.typeOf result shares a bit with
 * flags is recorded under that type through the scanner's addEntry into the shared results.
 */
package com.baidu.androidstore.clean.appscan.task;

import android.util.SparseArray;

import com.baidu.androidstore.clean.scan.model.MediaType;

import java.io.File;

class AppCleanScanner$4$1 implements FileCallback {
    final AppCleanScanner$4 this$1;
    final int val$flags;
    final SparseArray val$results;

    AppCleanScanner$4$1(AppCleanScanner$4 outer, int flags, SparseArray results) {
        this.this$1 = outer;
        this.val$flags = flags;
        this.val$results = results;
    }

    @Override // com.baidu.androidstore.clean.appscan.task.FileCallback
    public void onFile(File childFile) {
        // Type 0 never passes the filter, since 0 & flags is always 0.
        int type = MediaType.typeOf(childFile.getName());
        if ((this.val$flags & type) != 0) {
            this.this$1.this$0.addEntry(this.val$results, childFile, type);
        }
    }
}
