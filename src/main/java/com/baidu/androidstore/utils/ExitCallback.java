/*
 * Hook that ExitKeyListener calls once a second back press confirms exiting.
 */
package com.baidu.androidstore.utils;

public interface ExitCallback {
    public void onExit();
}
