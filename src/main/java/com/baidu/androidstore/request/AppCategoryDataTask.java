/*
 * Fetches the category list for one category type with a GET request and turns the JSON reply into
 * AppCategoryOv objects. onSetup builds the query URL from the country code, the optional type and
 * the picture-size setting. parseResult checks retCode and hands a non-empty data array to
 * parseCategories, which fills the list that getCategories returns. That list is created once per
 * task and refilled in place, so a caller holding it sees the new entries after a parse.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.AppCategoryOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCategoryDataTask extends JsonHttpTask {

    /**
     * Created in the constructor and never replaced, so getCategories never returns null; an empty
     * list means nothing has been parsed.
     */
    private List<AppCategoryOv> categories;
    private final String categoryPath = "/Applist/GetCatetoryInfoList";
    private final String type;

    public AppCategoryDataTask(Context context, String type) {
        super(context);
        categories = new ArrayList<AppCategoryOv>();
        this.type = type;
    }

    /**
     * The list is cleared only when the array has entries, so an empty array keeps whatever an
     * earlier parse left. Returns false if the list ends up empty; every category also gets the
     * task's type.
     */
    private boolean parseCategories(JSONArray datum) throws JSONException {
        boolean parseSuccess = true;
        int length = datum.length();
        if (length > 0) {
            categories.clear();
        }
        for (int index = 0; index < length; ++index) {
            JSONObject jsonObject = datum.getJSONObject(index);
            AppCategoryOv category = new AppCategoryOv();
            category.setNum(jsonObject.optInt("num"));
            category.setId(jsonObject.optInt("cateid"));
            category.setName(jsonObject.optString("catename"));
            category.setIconUrl(jsonObject.optString("icon"));
            category.setType(type);
            category.setDescription(jsonObject.optString("description"));
            boolean handleConfigError = false;
            // The description holds two parts separated by semicolons. "a;b" gives first part "a"
            // and second "b", and "a;b;c" keeps only "a" and "b". Both "a;" and "a" split into a
            // single piece, so both parts fall back to empty strings, as they do for an empty
            // description.
            if (category.getDescription() != null && category.getDescription().length() > 0) {
                String[] array = category.getDescription().split(";");
                if (array.length > 1) {
                    category.setFirstPart(array[0]);
                    category.setSecondPart(array[1]);
                } else {
                    handleConfigError = true;
                }

            } else {
                handleConfigError = true;
            }
            if (handleConfigError) {
                category.setFirstPart("");
                category.setSecondPart("");
            }
            categories.add(category);
        }

        if (categories.size() <= 0) {
            parseSuccess = false;
        }

        return parseSuccess;
    }

    public List<AppCategoryOv> getCategories() {
        return categories;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuffer url = new StringBuffer(AppConfig.androidAppUrl + categoryPath);
        url.append('?');
        url.append("_branch=" + LocaleManager.getCountryCode(getContext()));

        // The type parameter is left out when type is null or empty.
        if (!TextUtils.isEmpty(type)) {
            url.append("&");
            url.append("type=" + type);
        }

        // picsize is sent only for a positive global picture-size setting; zero or below omits it.
        if (AppConfig.pageIndex > 0) {
            url.append('&').append("picsize=" + AppConfig.pageIndex);
        }

        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String content, boolean cached) {
        boolean result = false;

        if (content != null) {
            try {
                JSONObject json = new JSONObject(content);

                // getInt throws when retCode is absent or not a number, and the catch below then
                // leaves the result false. A non-zero code or a missing or empty data array also
                // returns false.
                if (json.getInt("retCode") == 0) {
                    JSONArray datum = json.optJSONArray("data");
                    if (datum != null && datum.length() > 0) {
                        result = parseCategories(datum);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ObtainAppCategoryDataTask", String.valueOf(e.getMessage()));
            }
        }
        return result;
    }
}
