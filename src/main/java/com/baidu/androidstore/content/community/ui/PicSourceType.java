package com.baidu.androidstore.content.community.ui;

/**
 * 图片上传的来源相关信息
 */
public enum PicSourceType {
    /**
     * 通用来源
     */
    FROM_COMMON,
    /**
     * 图片选择页面进入图片处理
     */
    FROM_PICTURES,
    /**
     * 从回复页进入图片处理
     */
    FROM_POST_REPLY;

}
