/*
 * Receives each non-directory file found by the directory walkers.
 */
package com.baidu.androidstore.clean.appscan.task;

import java.io.File;

interface FileCallback {
    void onFile(File file);
}
