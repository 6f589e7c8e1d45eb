/*
 * Playback state of a video item: normal, playing or reset.
 */
package com.baidu.androidstore.model;

public enum PlayState {
    NORMAL,
    PLAYING,
    RESET
}
