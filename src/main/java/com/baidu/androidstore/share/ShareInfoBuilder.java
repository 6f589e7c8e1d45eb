/*
 * Builds one ShareInfoValues by filling per-target info objects and setting them on the instance
 * created in the constructor.
 */
package com.baidu.androidstore.share;

import com.baidu.androidstore.share.facebook.FacebookShareInfo;
import com.baidu.androidstore.share.twitter.TwitterShareInfo;

/**
 * Fluent builder. A repeated set call replaces the earlier info of that kind.
 */
public class ShareInfoBuilder {
    private ShareInfoValues shareInfo;

    public ShareInfoBuilder() {
        shareInfo = new ShareInfoValues();
    }

    /**
     * Returns the same instance every time, so set calls made after build still change the object
     * already handed out.
     */
    public ShareInfoValues build() {
        return shareInfo;
    }

    public ShareInfoBuilder setFacebookShare(int shareType, String message, String imgUrl, String link, String caption, String text, boolean requireScope) {
        FacebookShareInfo info = new FacebookShareInfo();
        info.setMessage(message);
        info.setImageUrl(imgUrl);
        info.setShareType(shareType);
        info.setLink(link);
        info.setCaption(caption);
        // requireScope is stored as the info's enabled flag.
        info.setEnabled(requireScope);
        info.setText(text);
        shareInfo.setFacebookShareInfo(info);
        return this;
    }

    /**
     * Follows the same pattern as setFacebookShare, but takes only the message, link and enabled
     * flag; ShareController, AppShare and CommonShare read this info's message.
     */
    public ShareInfoBuilder setTwitterShare(String msg, String link, boolean requireScope) {
        TwitterShareInfo info = new TwitterShareInfo();
        info.setLink(link);
        info.setMessage(msg);
        info.setEnabled(requireScope);
        shareInfo.setTwitterShareInfo(info);
        return this;
    }

    public ShareInfoBuilder setAppIcon(String imgUrl) {
        shareInfo.setAppIcon(imgUrl);
        return this;
    }

    public ShareInfoBuilder setShareTitle(String description) {
        shareInfo.setShareTitle(description);
        return this;
    }
}
