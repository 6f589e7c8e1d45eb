/*
 * Callbacks for a clean run: its start, each deleted item, its end.
 */
package com.baidu.androidstore.tools.clean;

public interface CleanListener {
    void onItemCleaned(TrashItem item);
    void onCleanStarted();
    void onCleanFinished();
}
