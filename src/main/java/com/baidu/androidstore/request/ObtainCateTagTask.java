/*
 * Fetches the tags of a category and builds one CategoryTagOv per entry of the reply's data array,
 * exposed through getTags.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.CategoryTagOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObtainCateTagTask extends JsonHttpTask {
	private final String tag = "ObtainCateTagTask";
	private int cateId;
	/**
	 * Stays null until a parse succeeds, and is replaced by a new list on each successful parse.
	 */
	private List<CategoryTagOv> tags;

	public ObtainCateTagTask(Context context, int cateId) {
		super(context);
		this.cateId = cateId;
	}

	public List<CategoryTagOv> getTags() {
		return tags;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");
		ObtainDataUtils.addCommonHeaders(getContext(), this);

		String url = AppConfig.androidAppUrl + "/Cate/GetCateTag";
		// cateid is sent only for positive ids, and the separator before _branch follows from
		// that: cateId 7 gives ?cateid=7&_branch=, while cateId 0 gives ?_branch=.
		if (cateId > 0) {
		    url += "?cateid=" + cateId;
		}
		url += (cateId > 0 ? "&" : "?") + "_branch=" + LocaleManager.getCountryCode(getContext());
		setUrl(url);
	}

	@Override
	protected boolean parseResult(String result, boolean fromCache) {
		Logger.log(tag, "parseResult fromCache:" + fromCache + " result:" + result);
		if (TextUtils.isEmpty(result)) {
			return false;
		}
        try {
			JSONObject obj = new JSONObject(result);
			// A missing retCode or malformed JSON throws into the catch below, which logs and
			// returns false.
			int retcode = obj.getInt("retCode");
			if (retcode != 0) {
			    return false;
			}
			JSONArray tagsArray = obj.optJSONArray("data");
			// An absent or empty data array counts as failure and leaves tags as it was.
			if (tagsArray == null || tagsArray.length() == 0) {
			    return false;
			}
			int size = tagsArray.length();
			Logger.log(tag, "data size:" + size);
			tags = new ArrayList<CategoryTagOv>(size);
			for (int i = 0; i < size; i++) {
                // optJSONObject yields null for an entry that is not an object, and that null is
                // passed to fromJson as is.
                JSONObject jo = tagsArray.optJSONObject(i);
                CategoryTagOv tag = CategoryTagOv.fromJson(jo);
                tags.add(tag);
			}
			return true;
        } catch (Exception e) {
        	e.printStackTrace();
		    Logger.log(tag, "parseResult exp:" + e.getMessage());
		}
        return false;
	}
}
