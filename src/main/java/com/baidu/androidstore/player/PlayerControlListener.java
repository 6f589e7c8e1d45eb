/*
 * Actions the media controller passes from its buttons to the player owner.
 */
package com.baidu.androidstore.player;

interface PlayerControlListener {
    void onPrevious();
    void onNext();
    void onFullscreenToggle(boolean isFullscreen);
    void onPlayPause();
    void onSeekTo(int position);
}
