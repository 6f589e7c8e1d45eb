/*
 * Callback contract for reporting a cleaning state change, progress percent, description text, and
 * size additions or updates.
 */
package com.baidu.androidstore.clean.ui.fastclean;

public interface CleanEventListener {

    public void onStateChanged(int stateResId, Object cleanItem);

    public void setPercent(int percent);

    public void setDesc(String desc);

    public void addSize(long size);

    public void updateSize(long size);
}
