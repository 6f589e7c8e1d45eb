/*
 * Extends a single feed with reputation names, whether the current user has reputed it, a
 * first-post flag and share text. toJson and fromJson both delegate to SingleFeedInfo first and
 * then handle the extra keys, so the detail form is the feed form plus reputationlist, irep,
 * firstpost and share.
 */
package com.baidu.androidstore.content.community.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情信息，相比FeedInfo，会额外增加一些信息，如reputation等信息
 */
public class FeedDetailInfo extends SingleFeedInfo {

    private List<String> reputations;// 顶赞
    private boolean isReputed;// 当前用户是否顶赞
    private int firstPost;// 是否为首贴
    private String share;// 分享时的文案

    public FeedDetailInfo() {
        super();
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        super.toJson(jsonObject);

        JSONArray jsonArray = new JSONArray();
        // A null or empty list still writes an empty reputationlist array, which keeps the key
        // present for fromJson, where it is required.
        if (reputations != null && 0< reputations.size()) {
            for (String reputation : reputations) {
                jsonArray.put(reputation);
            }
        }
        jsonObject.put("reputationlist", jsonArray);
        // Stored as 1 or 0 to match fromJson, which treats only 1 as true.
        jsonObject.put("irep", isReputed ? 1 : 0);
        jsonObject.put("firstpost", firstPost);
        jsonObject.put("share", share);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        try {
            super.fromJson(jsonObject);

            // Any value other than 1, including a missing key (read as 0), gives false.
            this.isReputed = jsonObject.optInt("irep") == 1;
            this.firstPost = jsonObject.optInt("firstpost");
            this.share = jsonObject.optString("share");
            
            // Unlike the keys above, reputationlist is required. getJSONArray throws when it is
            // absent, after the scalar fields were already updated, and the exception is rethrown
            // unchecked.
            JSONArray jsonArray = jsonObject.getJSONArray("reputationlist");
            reputations = new ArrayList<String>();
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    reputations.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * @return the reputations
     */
    public List<String> getReputations() {
        return reputations;
    }

    /**
     * @return the isReputed
     */
    public boolean isReputed() {
        return isReputed;
    }

    /**
     * @return the firstPost
     */
    public int getFirstPost() {
        return firstPost;
    }

    /**
     * @return the share
     */
    public String getShare() {
        return share;
    }

    // 不声明受检异常，将解析异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
