/*
 * Reads a user's post count from data.num in a response, along with status and msg. It writes no
 * JSON of its own, so toString yields an empty object.
 */
package com.baidu.androidstore.content.community.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帖子数量信息
 */
public class MyPostsNumInfo extends BaseCommunityInfo {

    /**
     * 帖子的总数目
     */
    private int postNum;

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.androidstore.content.community.data.BaseCommunityInfo#
     * toJson(org.json.JSONObject)
     */
    @Override
    public void toJson(JSONObject jsonObject) {
    }

    public void parseJson(JSONObject jsonObject) {
        try {
            this.status = jsonObject.getInt("status");
            this.message = jsonObject.optString("msg");
            
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // Without a data object, postNum keeps its prior value, which is 0 on a new instance.
            // With one, num is required and a missing num throws unchecked.
            if (dataObject != null) {
                this.postNum = dataObject.getInt("num");
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * @return the postNum
     */
    public int getPostNum() {
        return postNum;
    }

    // 不声明受检异常，将解析异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
