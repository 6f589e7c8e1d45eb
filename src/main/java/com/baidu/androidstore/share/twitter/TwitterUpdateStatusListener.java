/*
 * Callback contract that receives whether a Twitter status update succeeded.
 */
package com.baidu.androidstore.share.twitter;

public interface TwitterUpdateStatusListener {
    void onUpdateResult(boolean result);
}
