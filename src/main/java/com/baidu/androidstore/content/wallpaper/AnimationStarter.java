/*
 * Starts the fragment's loading animation when run; the fragment posts it through the footer icon.
 */
package com.baidu.androidstore.content.wallpaper;

class AnimationStarter implements Runnable {
    final WallpaperFragment fragment;

    AnimationStarter(WallpaperFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.loadingAnimation.start();
    }
}
