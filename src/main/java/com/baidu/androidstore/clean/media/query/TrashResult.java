/*
 * Pairs a list of TrashFile results with a list of TrashRecord results; the no-argument
 * constructor leaves both lists null.
 */
package com.baidu.androidstore.clean.media.query;

import java.util.List;

public class TrashResult {
    public List<TrashFile> files;

    public List<TrashRecord> records;

    public TrashResult() {
        super();
    }

    public TrashResult(List<TrashFile> files, List<TrashRecord> records) {
        this.files = files;
        this.records = records;
    }
}
