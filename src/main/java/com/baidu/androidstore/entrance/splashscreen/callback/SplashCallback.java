package com.baidu.androidstore.entrance.splashscreen.callback;

/**
 * 开机闪屏回调接口
 */
public interface SplashCallback {
    /**
     * 得到开机闪屏请求结果
     */
    void onResult(int type, int status, String result);
}
