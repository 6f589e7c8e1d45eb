/*
 * Empty marker event that AppInstallCard posts when an undownloaded app's action is tapped.
 */
package com.baidu.androidstore.content.store.ui.card;

public class AppInstallEvent {
    public AppInstallEvent() {
    }
}
