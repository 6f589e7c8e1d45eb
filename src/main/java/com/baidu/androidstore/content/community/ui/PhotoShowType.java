package com.baidu.androidstore.content.community.ui;

/**
 * 图片加载的类型
 */
public enum PhotoShowType {
    /**
     * 本地的相册
     */
    LOCAL_PHOTO_SHOW,

    /**
     * 编辑的照片
     */
    EDIT_PHOTO_SHOW,

    /**
     * 已发布照片
     */
    FEED_PIC_SHOW,
}
