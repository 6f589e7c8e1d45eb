/*
 * FileCallback used by the $3 query. A name with no character 46 in it is recorded under junkType
 * without checking its media type. Any other name is classified by MediaType.typeOf and recorded
 * only when that type shares a bit with flags.
 */
package com.baidu.androidstore.clean.appscan.task;

import android.util.SparseArray;

import com.baidu.androidstore.clean.scan.model.MediaType;

import java.io.File;

class AppCleanScanner$3$1 implements FileCallback {
    final AppCleanScanner$3 this$1;
    final int val$flags;
    final int val$junkType;
    final SparseArray val$results;

    AppCleanScanner$3$1(AppCleanScanner$3 outer, SparseArray results, int junkType, int flags) {
        this.this$1 = outer;
        this.val$results = results;
        this.val$junkType = junkType;
        this.val$flags = flags;
    }

    @Override // com.baidu.androidstore.clean.appscan.task.FileCallback
    public void onFile(File file) {
        // lastIndexOf returns -1 when the character never occurs, so this branch returns early and
        // skips the media check.
        if (file.getName().lastIndexOf(46) == -1) {
            this.this$1.this$0.addEntry(this.val$results, file, this.val$junkType);
            return;
        }
        int mediaType = MediaType.typeOf(file.getName());
        if ((this.val$flags & mediaType) != 0) {
            this.this$1.this$0.addEntry(this.val$results, file, mediaType);
        }
    }
}
