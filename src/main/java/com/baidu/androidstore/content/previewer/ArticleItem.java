/*
 * One article entry inside a preview card, filled from a JSON node by parseFrom.
 * ArticlePreviewCard shows its title and first image, and ArticleItemClickListener passes its id
 * to the article activity.
 */
package com.baidu.androidstore.content.previewer;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonObject;

/**
 * 预览文章子项
 * */
public class ArticleItem {

    public String id;
    public String packageId;
    public String title;
    //发布时间
    public String publishTime;
    public String author;
    public String website;
    //首图
    public String firstImage;
    public String state;
    //顺序
    public String rank;
    public int type;

    /**
     * 根据json构造对象
     * @param obj 一个ArticleItem节点
     */
    public void parseFrom(JsonObject obj) {
        this.id = obj.getStringValue("id");
        this.packageId = obj.getStringValue("packageid");
        this.title = obj.getStringValue("title");
        this.publishTime = obj.getStringValue("publish_time");
        this.author = obj.getStringValue("author");
        this.website = obj.getStringValue("website");
        // The normalized first image decides whether the item is shown at all, because
        // ArticlePreviewCard skips items whose firstImage is empty.
        this.firstImage = DeviceUtils.normalizeUrl(obj.getStringValue("first_image"));
        this.state = obj.getStringValue("state");
        this.rank = obj.getStringValue("rank");
        this.type = obj.getIntValue("type");
    }
}
