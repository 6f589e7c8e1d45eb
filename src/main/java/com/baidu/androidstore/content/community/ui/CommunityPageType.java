package com.baidu.androidstore.content.community.ui;

/**
 * Fragment的加载页面类型
 */
public enum CommunityPageType {
    /**
     * 最新贴
     */
    PAGE_RECENT,

    /**
     * 相册列表
     */
    PAGE_ALBUM_LIST,

    /**
     * 单个的相册
     */
    PAGE_SINGLE_ALBUM,
}
