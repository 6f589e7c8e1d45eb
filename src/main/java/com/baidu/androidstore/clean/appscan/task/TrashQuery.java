/*
 * Strategy that turns a directory and a file-type bitmask into file lists keyed by media flag.
 */
package com.baidu.androidstore.clean.appscan.task;

import android.util.SparseArray;

import com.baidu.androidstore.clean.scan.model.FileItem;

import java.util.List;

interface TrashQuery {

    boolean supports(int type);

    SparseArray<List<FileItem>> queryEntries(int type, String pack);
}
