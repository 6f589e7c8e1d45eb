/*
 * Reuses the TagAppsTask request with the category id set as its group name, but overrides
 * parseResult to read the reply as a list of category tags.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.model.CategoryTagOv;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObtainTagDetailTask extends TagAppsTask {
	private List<CategoryTagOv> tags;
	
	public ObtainTagDetailTask(Context context, int cateId) {
		super(context);
		// The integer id is passed on as its decimal string, so 12 becomes "12".
		setGroupName(String.valueOf(cateId));
	}

	public List<CategoryTagOv> getTags() {
		return tags;
	}
	
	@Override
	public boolean parseResult(String result, boolean fromCache) {
		Logger.log("ObtainTagDetailTask", "parseResult fromCache:" + fromCache + " result:" + result);
		if (TextUtils.isEmpty(result)) {
			return false;
		}
        try {
			JSONObject obj = new JSONObject(result);
			int retcode = obj.getInt("retCode");
			if (retcode != 0) {
			    return false;
			}
			JSONArray tagsArray = obj.optJSONArray("data");
			// If data is absent, length() throws here; the general catch below turns that into
			// false, as it does for a missing retCode.
			Logger.log("ObtainTagDetailTask", "data size:" + tagsArray.length());
			if (tagsArray.length() == 0) {
			    return false;
			}
			// A new list replaces any earlier one only after the retCode and non-empty checks
			// pass.
			tags = new ArrayList<CategoryTagOv>(tagsArray.length());
			for (int i = 0; i < tagsArray.length(); i++) {
                JSONObject jo = tagsArray.optJSONObject(i);
                CategoryTagOv tag = CategoryTagOv.fromJson(jo);
                tags.add(tag);
			}
			return true;
        } catch (Exception e) {
        	e.printStackTrace();
		    Logger.log("ObtainTagDetailTask", "parseResult exp:" + e.getMessage());
		}
        return false;
	}
}
