/*
 * Event that MediaPlayerWrapper posts on EventBus, carrying a state code.
 */
package com.baidu.androidstore.player;

public class PlayerEvent {
    public int state;

    public PlayerEvent(int state) {
        this.state = state;
    }
}
