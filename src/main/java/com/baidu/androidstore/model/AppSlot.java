/*
 * Pairs an app with a position; the position can be set but has no getter here.
 */
package com.baidu.androidstore.model;

public class AppSlot {
    private int position;
    private AppInfoOv app;

    public AppInfoOv getApp() {
        return app;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setApp(AppInfoOv app) {
        this.app = app;
    }
}
