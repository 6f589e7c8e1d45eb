/*
 * Holds a page of feeds together with its first and last thread ids. parseJson builds it from a
 * response whose feeds sit under data, and toJson writes the same keys, so its output parses back
 * through parseJson. toJsonArrayString and parseFeeds use a second format, a bare array of feeds
 * with no page fields. hasMore and totalCount never pass through JSON; they come only from
 * setters.
 */
package com.baidu.androidstore.content.community.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子信息列表
 */
public class FeedListInfo extends BaseCommunityInfo {

    private static final String TAG = FeedListInfo.class.getSimpleName();

    private int firstTid;
    private int lastTid;
    private int totalCount;// 帖子的总数目
    private boolean hasMore;
    private List<SingleFeedInfo> feeds;

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.androidstore.content.community.data.BaseCommunityInfo#
     * toJson(org.json.JSONObject)
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        // msg is written only when non-empty, and parseJson reads an absent msg as an empty
        // string.
        jsonObject.put("status", status);
        jsonObject.put("firsttid", firstTid);
        jsonObject.put("lasttid", lastTid);

        JSONArray jsonArray = new JSONArray();
        // feeds must be non-null here. parseJson always assigns a list, and parseFeeds does too
        // unless its outer array fails to parse.
        for (SingleFeedInfo feed : feeds) {
            JSONObject json = new JSONObject();
            feed.toJson(json);
            jsonArray.put(json);
        }
        jsonObject.put("data", jsonArray);

        if (!TextUtils.isEmpty(message)) {
            jsonObject.put("msg", message);
        }
    }

    /**
     * @param hasMore the hasMore to set
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Serialises only the feeds as a JSON array string, and a null or empty list gives "[]". A
     * feed whose toJson throws is still added, holding whatever keys were put before the error.
     */
    public String toJsonArrayString(boolean isCache) {
        JSONArray jsonArray = new JSONArray();
        if (feeds != null && feeds.size() > 0) {
            int length = feeds.size();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    SingleFeedInfo feedInfo = feeds.get(i);
                    feedInfo.toJson(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(jsonObject);
            }
        }

        return jsonArray.toString();
    }

    public void setFirstTid(int firstTid) {
        this.firstTid = firstTid;
    }

    public void parseFeeds(String jsonStr) {
        try {
            // If jsonStr is not a JSON array this throws before feeds is touched, so the earlier
            // list is kept.
            JSONArray jsonArray = new JSONArray(jsonStr);
            int length = jsonArray.length();

            // feeds is replaced here, so a bad element later on leaves it holding only the
            // elements before it. Errors are printed, not rethrown.
            feeds = new ArrayList<SingleFeedInfo>();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                SingleFeedInfo feedInfo = new SingleFeedInfo();
                feedInfo.fromJson(jsonObject);

                feeds.add(feedInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseJson(JSONObject jsonObject) {
        try {
            // status is required; the other top-level keys default to an empty string or 0 when
            // missing.
            this.status = jsonObject.getInt("status");
            this.message = jsonObject.optString("msg");

            this.firstTid = jsonObject.optInt("firsttid");
            this.lastTid = jsonObject.optInt("lasttid");

            // Assigned before data is read, so a missing or empty data array still yields an empty
            // list rather than null.
            feeds = new ArrayList<SingleFeedInfo>();// 初始化
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    SingleFeedInfo feedInfo = new SingleFeedInfo();
                    feedInfo.fromJson(data);
                    feeds.add(feedInfo);
                }
            }
        } catch (JSONException e) {
            // A bad element in data throws here unchecked and leaves feeds partly filled.
            throw sneakyThrow(e);
        }
    }

    public List<SingleFeedInfo> getFeeds() {
        return feeds;
    }

    /**
     * @param lastTid the lastTid to set
     */
    public void setLastTid(int lastTid) {
        this.lastTid = lastTid;
    }

    /**
     * @return the firstTid
     */
    public int getFirstTid() {
        return firstTid;
    }

    /**
     * @param totalCount the totalCount to set
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * @return the lastTid
     */
    public int getLastTid() {
        return lastTid;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * @return the hasMore
     */
    public boolean isHasMore() {
        return hasMore;
    }

    // 不声明受检异常，将解析异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
