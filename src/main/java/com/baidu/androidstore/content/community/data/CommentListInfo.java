/*
 * Holds one page of comments. parseJson fills status, message, lastPid and one SingleCommentInfo
 * for each element of the posts array, and toJson writes lastpid and posts back out. totalCount is
 * never read from JSON and is set only through its setter.
 */
package com.baidu.androidstore.content.community.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论信息列表
 */
public class CommentListInfo extends BaseCommunityInfo {

    private int lastPid;
    private int totalCount;
    private List<SingleCommentInfo> comments;

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.androidstore.content.community.data.BaseCommunityInfo#
     * toJson(org.json.JSONObject)
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        // Only lastpid and posts are written; status, msg and totalCount are left out. comments
        // must be non-null here, which parseJson ensures by always assigning a list.
        jsonObject.put("lastpid", lastPid);

        JSONArray jsonArray = new JSONArray();
        for (SingleCommentInfo comment : comments) {
            JSONObject json = new JSONObject();
            comment.toJson(json);
            jsonArray.put(json);
        }
        jsonObject.put("posts", jsonArray);
    }

    /**
     * @param totalCount the totalCount to set
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void parseJson(JSONObject jsonObject) {
        try {
            // getInt throws when status is absent, so such a response fails before any other field
            // changes.
            this.status = jsonObject.getInt("status");
            this.message = jsonObject.optString("msg");

            this.lastPid = jsonObject.optInt("lastpid");

            JSONArray jsonArray = jsonObject.optJSONArray("posts");
            // A fresh list replaces any earlier one, and a missing posts array leaves it empty
            // rather than null.
            this.comments = new ArrayList<SingleCommentInfo>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    SingleCommentInfo commentInfo = new SingleCommentInfo();
                    commentInfo.parseJson(jsonArray.getJSONObject(i));
                    this.comments.add(commentInfo);
                }
            }
        } catch (JSONException e) {
            // Also reached when an element lacks a key SingleCommentInfo requires, such as pid.
            // The JSONException escapes undeclared, and comments keeps the elements parsed before
            // the bad one.
            throw sneakyThrow(e);
        }
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }

    public int getLastPid() {
        return lastPid;
    }

    public List<SingleCommentInfo> getComments() {
        return comments;
    }

    // 不声明受检异常，将解析异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
