/*
 * Holds per-forum post count entries. parseJson reads status, msg and one SinglePostNumInfo for
 * each element of the forum array, and toJson writes status, forum and a non-empty msg back under
 * the same keys.
 */
package com.baidu.androidstore.content.community.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各版块的帖子数量信息列表
 */
public class ForumPostNumInfo extends BaseCommunityInfo {

    private List<SinglePostNumInfo> forums;

    public ForumPostNumInfo() {
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("status", status);

        JSONArray jsonArray = new JSONArray();
        if (forums != null && forums.size() > 0) {
            for (SinglePostNumInfo postNumInfo : forums) {
                JSONObject json = new JSONObject();
                postNumInfo.toJson(json);
                jsonArray.put(json);
            }
        }
        // forum is always written, as an empty array when forums is null, because parseJson
        // requires the key.
        jsonObject.put("forum", jsonArray);

        if (!TextUtils.isEmpty(message)) {
            jsonObject.put("msg", message);
        }
    }

    public void parseJson(JSONObject jsonObject) {
        try {
            this.status = jsonObject.getInt("status");
            this.message = jsonObject.optString("msg");

            // forums is replaced before the array is read, so a failure leaves it empty or partly
            // filled rather than holding the old entries.
            forums = new ArrayList<SinglePostNumInfo>();
            // getJSONArray throws when forum is missing. By then status and message are already
            // set, and the exception escapes unchecked through sneakyThrow.
            JSONArray jsonArray = jsonObject.getJSONArray("forum");
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    SinglePostNumInfo postNumInfo = new SinglePostNumInfo();
                    postNumInfo.fromJson(data);
                    forums.add(postNumInfo);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * @return the forums
     */
    public List<SinglePostNumInfo> getForums() {
        return forums;
    }

    // 不声明受检异常，将解析异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
