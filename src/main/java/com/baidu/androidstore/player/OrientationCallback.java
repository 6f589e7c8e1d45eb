/*
 * Receives the orientation bucket from OrientationHelper whenever it changes.
 */
package com.baidu.androidstore.player;

public interface OrientationCallback {

    void onOrientationChanged(int orientation);
}
