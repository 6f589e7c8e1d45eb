/*
 * Cached read flag, which is null until first looked up, and a read count, both managed by
 * ReadStateUtil.
 */
package com.baidu.androidstore.content.gamestrategy.ui.helper;

public class ReadState {
    public Boolean read;
    public int count;
}
