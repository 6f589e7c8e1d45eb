/*
 * Plain data for one banner tile: what the tile shows, where a click leads, and its stat ids.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.model.JumpInfo;

public class BannerItem {

    public String imageUrl; /* 图片 */

    public String title; /* 文字 */

    public JumpInfo action; /* 跳转打开内容 */
    
    public String sourceId;
    
    public String statId;    /* 统计id */
}
