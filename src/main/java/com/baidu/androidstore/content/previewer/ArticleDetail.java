/*
 * Holds one article's display and share fields. parseFrom fills them in place from a JSON object,
 * and AppPreviewArticleActivity reads them through the getters. ArticleDetailRequest calls
 * parseFrom with the first element of the response's data array, so one instance is overwritten
 * each time a request succeeds.
 */
package com.baidu.androidstore.content.previewer;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonObject;

/**
 * 文章详细内容
 * */
public class ArticleDetail {

    /**
     *	文章具体内容
     */
    private  String content;
    /**
     *	作者
     */
    private String author;
    /**
     *	文章标题
     */
    private String title;
    /**
     *	发布时间
     */
    private String publishTime;
    /**
     *	分享来源
     */
    private String website;
    /**
     *	Twitter分享文本
     */
    private String twShareText;
    /**
     *	Facebook分享文本
     */
    private String fbShareText;
    /**
     *	分享链接标题
     */
    private String linkTitle;
    //分享链接配图
    private String linkImage;
    /**
     *	分享链接文本
     */
    private String linkDesc;

    /**
     * 从json节点解析文章详情
     * @param obj
     */
    public void parseFrom(JsonObject obj) {
        // Each call overwrites every field with whatever the JSON holds for that key, so fields
        // from an earlier parse do not survive.
        this.title = obj.getStringValue("title");
        this.publishTime = obj.getStringValue("publish_time");
        this.author = obj.getStringValue("author");
        this.content = obj.getStringValue("content");
        this.website = obj.getStringValue("website");
        this.twShareText = obj.getStringValue("twsharetext");
        this.fbShareText = obj.getStringValue("fbsharetext");
        this.linkTitle = obj.getStringValue("linkTitle");
        // Only the link image goes through DeviceUtils.normalizeUrl; every other value is stored
        // exactly as returned.
        this.linkImage = DeviceUtils.normalizeUrl(obj.getStringValue("linkImg"));
        this.linkDesc = obj.getStringValue("linkDesc");
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getWebsite() {
        return website;
    }

    public String getTwShareText() {
        return twShareText;
    }

    public String getFbShareText() {
        return fbShareText;
    }

    public String getLinkDesc() {
        return linkDesc;
    }

    public String getLinkTitle() {
        return linkTitle;
    }
    
    
}
