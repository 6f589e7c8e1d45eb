/*
 * Told when a MediaControllerBase is shown or hidden.
 */
package com.baidu.androidstore.player;

interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
