/*
 * Fetches the FAQ list for the current locale with a GET request and turns the JSON reply into
 * FeedbackDetail objects. onSetup builds the URL from the app host, the locale code and the task
 * id. parseResult checks the reply's retCode and passes a non-empty data array to parseFaqs, which
 * fills the list that getFaqs returns. getFaqs returns null until parseFaqs has run at least once.
 */
package com.baidu.androidstore.feedback.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.feedback.model.FeedbackDetail;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqListTask extends JsonHttpTask {
    /**
     * Reused across parses by clearing rather than replacing it, so a reference taken earlier from
     * getFaqs sees the newest entries.
     */
    private List<FeedbackDetail> faqs;

    public FaqListTask(Context context) {
        super(context);
    }

    /**
     * Each array element becomes one FeedbackDetail: id goes to level, question to title,
     * answerTitle to body and answerContent to source, and a missing key gives 0 or an empty
     * string. If an element is not an object, optJSONObject returns null and the next call throws.
     * The method then returns false, and the entries added before that element stay in faqs.
     */
    private boolean parseFaqs(JSONArray jsonArray) {
        boolean success = false;
        try {
            if (faqs == null) {
                faqs = new ArrayList<FeedbackDetail>();
            } else {
                faqs.clear();
            }
            FeedbackDetail faq;
            JSONObject jsonObj;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                jsonObj = jsonArray.optJSONObject(i);
                faq = new FeedbackDetail();
                faq.setLevel(jsonObj.optInt("id"));
                faq.setTitle(jsonObj.optString("question"));
                faq.setBody(jsonObj.optString("answerTitle"));
                faq.setSource(jsonObj.optString("answerContent"));

                faqs.add(faq);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public List<FeedbackDetail> getFaqs() {
        return faqs;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        String url = AppConfig.androidAppHost + "/index.php/Faq/getFaqInfo?_branch="
                + LocaleManager.getLocaleCode(mContext);
        setUrl(url + "&type=" +getTaskId());
    }

    @Override
    protected boolean parseResult(String result, boolean isOnline) {
        boolean success = false;

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                int retCode = jsonResult.getInt("retCode");
                // Only retCode 0 is accepted, and an empty or missing data array also gives false,
                // so faqs keeps its previous contents.
                if (retCode == 0) {
                    JSONArray jsonArray = jsonResult.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        success = parseFaqs(jsonArray);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }
}
