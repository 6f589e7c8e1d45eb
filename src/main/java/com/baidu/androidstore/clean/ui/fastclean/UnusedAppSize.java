package com.baidu.androidstore.clean.ui.fastclean;

/**
 * App未用大小数据结构
 */
public class UnusedAppSize {
    //可移动到sd卡的空间
    public long movableSize;
    //无使用记录的空间
    public long totalUnusedSize;
}
