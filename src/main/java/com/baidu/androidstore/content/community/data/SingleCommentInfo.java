/*
 * Represents one comment. parseJson reads its ids, user name, reply target, text and avatar from
 * one element of a comment list, and toJson writes them back under the same short keys. The
 * inherited status and message are neither read nor written.
 */
package com.baidu.androidstore.content.community.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个评论信息，相比FeedInfo简化了许多
 */
public class SingleCommentInfo extends BaseCommunityInfo {

    private int pid;
    private int uid;
    private String userName; // 用户名称
    private String avatar; // 用户的头像
    private String replyUserName;
    private String commentContent;
    private String replyTo;

    /**
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * @return the commentContent
     */
    public String getCommentContent() {
        return commentContent;
    }

    /**
     * @return the pid
     */
    public int getPostId() {
        return pid;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return the replyUserName
     */
    public String getReplyUserName() {
        return replyUserName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.androidstore.content.community.data.BaseCommunityInfo#
     * toJson(org.json.JSONObject)
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        // org.json drops a key whose value is null, so a comment with a null name or text
        // serialises without that key, and parseJson would then reject the result.
        jsonObject.put("pid", pid);
        jsonObject.put("uid", uid);
        jsonObject.put("un", userName);
        jsonObject.put("reun", replyUserName);
        jsonObject.put("message", commentContent);
        jsonObject.put("replyto", replyTo);
        jsonObject.put("avatar", avatar);
    }

    public void parseJson(JSONObject jsonObject) throws JSONException {
        // Every key except avatar is required; a missing one throws a JSONException, which is
        // declared and left to the caller. Fields read before the failing key have already been
        // overwritten.
        this.pid = jsonObject.getInt("pid");
        this.uid = jsonObject.getInt("uid");
        this.userName = jsonObject.getString("un");
        this.replyUserName = jsonObject.getString("reun");
        this.commentContent = jsonObject.getString("message");
        this.replyTo = jsonObject.getString("replyto");
        this.avatar = jsonObject.optString("avatar");
    }
}
