/*
 * Callback that receives the success flag, share type and message of a finished share.
 */
package com.baidu.androidstore.share;

/***
 * Function--------分享结果的回调接口
 ***/
public interface ShareCallback {
    public void onShareResult(boolean result, int share_type, String msg);
}
