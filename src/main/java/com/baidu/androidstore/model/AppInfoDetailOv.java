/*
 * Extends the basic app record with detail-page data: screenshots, related apps, comment summary
 * and list, video links, community links, an ad, store info and share info. parse builds a new
 * instance, lets the inherited populateFromParser fill the base fields, then fillFromJson reads
 * the detail keys; isParsable runs the same two steps on an existing instance. fillFromJson mostly
 * sets a value only when its key holds a non-empty string or a non-sentinel number, so absent keys
 * keep earlier values, and list data is appended to lazily created lists. Store info is parsed
 * before share info because the share links are rewritten with the store id.
 */
package com.baidu.androidstore.model;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.content.gamestrategy.ov.AccessoryInfo;
import com.baidu.androidstore.content.store.cards.StoreInfo;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDetailOv extends AppInfoOv {

    private String title3;
    private String publisher;
    private String twShareText;
    private String fbShareText;
    private String backgroundPic;
    private int shareStyle;
    private ArrayList<ImageOv> images;
    private List<AppInfoOv> relatedApps;
    private String linkUrl;
    private String linkImg;
    private String linkTitle;
    private String linkDesc;
    private int commentTotal;
    private NewCommentInfoOv commentDiff;
    private List<String> videoUrls;
    private List<AppInfoDetailRefOv> communityLinks;
    private List<CommentInfoOv> comments;
    private String shareUrl;
    private AppInfoOv adWithBanner;
    private boolean latestVersion;
    private StoreInfo storeInfo;
    private ShareInfoValues shareInfo;

    public AppInfoDetailOv() {
        super();
    }

    /**
     * Base fields come first and detail keys second, so a non-empty iconhdpi is applied after the
     * base parse and replaces any icon it set.
     */
    public static AppInfoDetailOv parse(JsonObject src) {
        AppInfoDetailOv result = new AppInfoDetailOv();

        result.populateFromParser(src);
        result.fillFromJson(src);

        return result;
    }

    private void fillFromJson(JsonObject src) {
        String value = null;

        value = src.getStringValue("iconhdpi");
        if (!TextUtils.isEmpty(value)) {
            setIcon(value);
        }

        value = src.getStringValue("brief");
        if (!TextUtils.isEmpty(value)) {
            // The brief lands in title3, which both getManBrief and refreshState return.
            setTitle(value);
        }

        // 处理大的屏幕截图
        value = src.getStringValue("screenshot");
        if (!TextUtils.isEmpty(value)) {
            // Screenshots are paired by position: screenshot gives each image URL, big_screenshot
            // gives its thumbnail URL. Example: "a;b" with "A;B" yields images (a, A) and (b, B);
            // with big_screenshot empty, each image uses its own screenshot URL for both.
            String bigScreenshotValue = src.getStringValue("big_screenshot");
            String[] screenshotArr = value.split(";");
            String[] bigScreenshotArr = screenshotArr;
            if (!TextUtils.isEmpty(bigScreenshotValue)) {
                bigScreenshotArr = bigScreenshotValue.split(";");
            }
            // Mismatched counts add no images at all, e.g. three screenshots with two big ones.
            // Matching images are appended to whatever the list already holds.
            if (screenshotArr.length == bigScreenshotArr.length) {
                for (int index = 0; index < screenshotArr.length; index++) {
                    ImageOv img = new ImageOv();
                    img.setUrl(screenshotArr[index]);
                    img.setThumbnailUrl(bigScreenshotArr[index]);
                    getImages().add(img);
                }
            }
        }

        value = src.getStringValue("twsharetext");
        if (!TextUtils.isEmpty(value)) {
            setTwShareText(value);
        }

        value = src.getStringValue("fbsharetext");
        if (!TextUtils.isEmpty(value)) {
            setFbShareText(value);
        }

        value = src.getStringValue("shareurl");
        if (!TextUtils.isEmpty(value)) {
            setShareUrl(value);
        }

        value = src.getStringValue("linkImg");
        if (!TextUtils.isEmpty(value)) {
            setLinkImg(value);
        }

        value = src.getStringValue("linkDesc");
        if (!TextUtils.isEmpty(value)) {
            setLinkDesc(value);
        }

        value = src.getStringValue("linkUrl");
        if (!TextUtils.isEmpty(value)) {
            setLinkUrl(value);
        }

        value = src.getStringValue("linkTitle");
        if (!TextUtils.isEmpty(value)) {
            setLinkTitle(value);
        }

        // -1 marks an absent key, so a missing share_style keeps the current shareStyle.
        int intValue = src.getInt("share_style", -1);
        if (intValue != -1) {
            setShareStyle(intValue);
        }

        value = src.getStringValue("bg_pic");
        if (!TextUtils.isEmpty(value)) {
            setBackgroundPic(value);
        }

        value = src.getStringValue("publisher");
        if (!TextUtils.isEmpty(value)) {
            setPublisher(value);
        }

        // Only a non-negative result replaces commentTotal.
        intValue = src.getIntValue("comment_total");
        if (intValue >= 0) {
            setCommentTotal(intValue);
        }

        JsonArray arr = src.getArray("app_related");
        if (arr != null && arr.length() > 0) {
            AppInfoOv firstInfo = null;
            // Each entry is skipped when ObtainDataUtils reports it incompatible, before any
            // Google Play check runs.
            for (int index = 0, count = arr.length(); index < count; index++) {
                JsonObject obj = arr.getObject(index);
                if (ObtainDataUtils.isIncompatible(obj)) {
                    continue;
                } else {
                    // firstInfo holds the most recently accepted app, null for the first
                    // candidate, and is passed with the candidate; a false result drops that
                    // candidate.
                    if (!ObtainDataUtils.applyGooglePlay(firstInfo, obj, true)) {
                        continue;
                    } else {
                        AppInfoOv rel = AppInfoOv.fromParser(obj);
                        getRelatedApps().add(rel);
                        firstInfo = rel;
                    }
                }
            }
            // Fewer than three accepted apps empties the list, e.g. two survivors out of five
            // entries leave it empty; a missing or empty app_related array skips this check and
            // leaves the list as it was.
            if (getRelatedApps().size() < 3) {
                getRelatedApps().clear();
            }
        }

        JsonObject tmp = src.getObjectValue("comment_diff");
        // An empty comment_diff object builds no summary and keeps any earlier one.
        if (tmp != null && tmp.size() > 0) {
            NewCommentInfoOv diff = new NewCommentInfoOv();
            diff.setGoodComment(tmp.getStringValue("good_comment"));
            diff.setBadCount(tmp.getIntValue("bad_count"));
            diff.setGoodCount(tmp.getIntValue("good_count"));
            diff.setAvgScore(tmp.getIntValue("avg_score"));
            diff.setTotal(tmp.getIntValue("total"));
            setCommentDiff(diff);
        }

        // Video urls
        JsonArray videoUrlsJsonArray = src.getArray("video_url");
        if (videoUrlsJsonArray != null && videoUrlsJsonArray.length() > 0) {
            for (int index = 0, count = videoUrlsJsonArray.length(); index < count; index++) {
                getVideoUrls().add(videoUrlsJsonArray.getString(index));
            }
        }

        // 扩展链接
        JsonArray communityLinksJsonArray = src.getArray("community_links");
        if (communityLinksJsonArray != null && communityLinksJsonArray.length() > 0) {
            for (int index = 0, count = communityLinksJsonArray.length(); index < count; index++) {
                JsonObject linkObj = communityLinksJsonArray.getObject(index);
                // The "url" key is read as an int and stored as the link's count; addCommunityLink
                // drops an entry whose name is empty and whose count is 0 or less.
                addCommunityLink(linkObj.getStringValue("name"), linkObj.getIntValue("url"));
            }
        }

        // 评论
        JsonArray commentsJsonArray = src.getArray("comment_list");
        if (commentsJsonArray != null && commentsJsonArray.length() > 0) {
            for (int index = 0, count = commentsJsonArray.length(); index < count; index++) {
                JsonObject commentJsonObj = commentsJsonArray.getObject(index);
                CommentInfoOv comment = new CommentInfoOv();
                comment.setUserName(commentJsonObj.getStringValue("userName"));
                comment.setDeviceId(commentJsonObj.getStringValue("deviceId"));
                comment.setUuid(commentJsonObj.getStringValue("uuid"));
                comment.setCommentTime(commentJsonObj.getLongValue("commentTime"));
                comment.setContent(commentJsonObj.getStringValue("content"));
                comment.setScore(commentJsonObj.getIntValue("score"));
                comment.setIconUrl(commentJsonObj.getStringValue("icon"));
                getComments().add(comment);
            }
        }

        // advertisement
        JsonArray adArray = src.getArray("ad_with_banner");
        if (adArray != null && adArray.length() > 0) {
            // Only the first ad entry is used; a null parse result keeps the previous ad.
            AppInfoOv adInfo = AppInfoOv.fromParser(adArray.getObject(0));
            if (adInfo != null) {
                setAdWithBanner(adInfo);
            }
        }

        // version check
        setLatestVersion(src.getInt("is_latest_version", 1) == 1);

        setAccessory(AccessoryInfo.parse(src.getObjectValue("accessory")));

        JsonObject storeJsonObj = src.getObjectValue("store_info");
        if (storeJsonObj != null) {
            // storeInfo changes only when store_info is present, and it must be set before the
            // share rewrite below reads it.
            storeInfo = StoreInfo.parse(storeJsonObj);
        }

        JsonObject shareInfoObj = src.getObjectValue("share_info");
        if (shareInfoObj != null) {
            shareInfo = ShareInfoValues.parseShareInfo(shareInfoObj);

            // With both present, store_id=<storeId> is appended to the Facebook link, and that one
            // result becomes the Twitter link too, replacing Twitter's own link.
            if (shareInfo != null && storeInfo != null) {
                String newShareUrl = UrlUtils.appendParams(shareInfo.getFacebookShareInfo().getLink(),
                        new String[]{"store_id", String.valueOf(storeInfo.storeId)});
                shareInfo.getFacebookShareInfo().setLink(newShareUrl);
                shareInfo.getTwitterShareInfo().setLink(newShareUrl);
            }
        }

    }

    /**
     * Returns the brief stored by setTitle, the same value as getManBrief.
     */
    public String refreshState() {
        return title3;
    }

    public void setAdWithBanner(AppInfoOv adWithBanner) {
        this.adWithBanner = adWithBanner;
    }

    public void setCommentDiff(NewCommentInfoOv commentDiff) {
        this.commentDiff = commentDiff;
    }

    public void setTitle(String title3) {
        this.title3 = title3;
    }

    /**
     * The editor's one-line brief (the "brief" key, stored by setTitle).
     */
    public String getManBrief() {
        return title3;
    }

    /**
     * Whether this device's SDK level reaches the app's minimum SDK.
     */
    public boolean isSdkSupported() {
        return android.os.Build.VERSION.SDK_INT >= getMinSdk();
    }

    public void addCommunityLink(String label, int count) {
        // Accepts an entry with a non-empty label, or a positive count, or both; each ref gets
        // this detail object.
        if (!TextUtils.isEmpty(label) || count > 0) {
            if (communityLinks == null) {
                communityLinks = new ArrayList<AppInfoDetailRefOv>();
            }

            AppInfoDetailRefOv ref = new AppInfoDetailRefOv(this);
            ref.setCount(count);
            ref.setLabel(label);

            communityLinks.add(ref);
        }
    }

    public void setLatestVersion(boolean latestVersion) {
        this.latestVersion = latestVersion;
    }

    @Override
    public boolean isParsable(Context context, JsonObject src) throws JsonException {
        // Exceptions from the base check propagate; once it returns, the detail keys are read and
        // the result is always true.
        super.isParsable(context, src);
        fillFromJson(src);
        return true;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public void setFbShareText(String fbShareText) {
        this.fbShareText = fbShareText;
    }

    /**
     * Created empty on first call, so fillFromJson can add to it without null checks; the other
     * list getters follow the same rule.
     */
    public List<AppInfoOv> getRelatedApps() {
        if (relatedApps == null) {
            relatedApps = new ArrayList<AppInfoOv>();
        }
        return relatedApps;
    }

    public void setShareStyle(int shareStyle) {
        this.shareStyle = shareStyle;
    }

    public void setTwShareText(String twShareText) {
        this.twShareText = twShareText;
    }

    /**
     * Returns null when no video list exists yet or the index is at or past its size.
     */
    public String getVideoUrl(int index) {
        if (videoUrls != null && videoUrls.size() > index) {
            return videoUrls.get(index);
        }
        return null;
    }

    public List<CommentInfoOv> getComments() {
        if (comments == null) {
            comments = new ArrayList<CommentInfoOv>();
        }
        return comments;
    }

    public void setBackgroundPic(String backgroundPic) {
        this.backgroundPic = backgroundPic;
    }

    public ArrayList<ImageOv> getImages() {
        if (images == null) {
            images = new ArrayList<ImageOv>();
        }
        return images;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public NewCommentInfoOv getCommentDiff() {
        return commentDiff;
    }

    public void setLinkImg(String linkImg) {
        this.linkImg = linkImg;
    }

    public String getFbShareText() {
        return fbShareText;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getTwShareText() {
        return twShareText;
    }

    public void setLinkDesc(String linkDesc) {
        this.linkDesc = linkDesc;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getLinkImg() {
        return linkImg;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkDesc() {
        return linkDesc;
    }

    public int getShareStyle() {
        return shareStyle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public List<String> getVideoUrls() {
        if (videoUrls == null) {
            videoUrls = new ArrayList<String>();
        }
        return videoUrls;
    }

    public List<AppInfoDetailRefOv> getCommunityLinks() {
        if (communityLinks == null) {
            communityLinks = new ArrayList<AppInfoDetailRefOv>();
        }
        return communityLinks;
    }

    public String getPublisher() {
        return publisher;
    }

    public AppInfoOv getAdWithBanner() {
        return adWithBanner;
    }

    public boolean isLatestVersion() {
        return latestVersion;
    }

    public ShareInfoValues getShareInfo() {
        return shareInfo;
    }
}
