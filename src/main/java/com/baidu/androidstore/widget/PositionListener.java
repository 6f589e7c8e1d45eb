/*
 * Callback receiving a new position whenever the position changes.
 */
package com.baidu.androidstore.widget;

public interface PositionListener {
    void onPositionChanged(int position);
}
