/*
 * FileCallback used by the $2 query: for each file it classifies the name with MediaType.typeOf,
 * and when that type shares a bit with the mask it records the file under that type in the shared
 * results through the scanner's addEntry.
 */
package com.baidu.androidstore.clean.appscan.task;

import android.util.SparseArray;

import com.baidu.androidstore.clean.scan.model.MediaType;

import java.io.File;

class AppCleanScanner$2$1 implements FileCallback {
    final AppCleanScanner$2 this$1;
    final int val$mask;
    final SparseArray val$results;

    AppCleanScanner$2$1(AppCleanScanner$2 outer, int mask, SparseArray results) {
        this.this$1 = outer;
        this.val$mask = mask;
        this.val$results = results;
    }

    @Override // com.baidu.androidstore.clean.appscan.task.FileCallback
    public void onFile(File file) {
        int mediaType = MediaType.typeOf(file.getName());
        // Bitwise filter: with mask 1028 a type of 4 passes (1028 & 4 = 4), while a type of 2 is
        // skipped.
        if ((this.val$mask & mediaType) != 0) {
            this.this$1.this$0.addEntry(this.val$results, file, mediaType);
        }
    }
}
