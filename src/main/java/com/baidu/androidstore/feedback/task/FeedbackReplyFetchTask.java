/*
 * Asks the server for a reply to one earlier feedback entry, writes the outcome back into that
 * FeedbackInfo and saves it through FeedbackHistoryDao. The constructor builds a FeedbackRequest
 * from the entry, and onSetup posts that request's fields as a URL-encoded form. parseResult maps
 * the reply's status code onto the entry's fields before saving. The FeedbackInfo passed to the
 * constructor is changed in place, so a caller holding it sees the updates.
 */
package com.baidu.androidstore.feedback.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.cache.userinfo.FeedbackHistoryDao;
import com.baidu.androidstore.feedback.model.FeedbackInfo;
import com.baidu.androidstore.feedback.model.FeedbackRequest;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedbackReplyFetchTask extends JsonHttpTask {
    private FeedbackRequest request;
    private FeedbackInfo feedback;
    /**
     * Stores the updated entry; parseResult calls saveAsync for status 0, for status 2, and for
     * status 4 when the thread is closed.
     */
    private FeedbackHistoryDao recordStore;

    public FeedbackReplyFetchTask(Context context, FeedbackInfo feedback) {
        super(context);
        request = FeedbackRequest.build(context, feedback);
        this.feedback = feedback;

        recordStore = new FeedbackHistoryDao(context);
    }

    /**
     * Each field is added only when it has a value: empty strings are skipped, and language is
     * added only when it is zero or more. The dateline field is filled from getContent. Returns
     * null when request is null or every field was skipped, in which case onSetup sets a null
     * entity. UTF-8 is always supported in Java, so the catch is not reached in practice.
     */
    private HttpEntity buildParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            if (request != null) {
                String deviceId = request.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    nameValuePairs.add(new BasicNameValuePair("guid", deviceId));
                }

                String userId = request.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    nameValuePairs.add(new BasicNameValuePair("tid", userId));
                }

                String contact = request.getContact();
                if (!TextUtils.isEmpty(contact)) {
                    nameValuePairs.add(new BasicNameValuePair("contact", contact));
                }

                String dateline = request.getContent();
                if (!TextUtils.isEmpty(dateline)) {
                    nameValuePairs.add(new BasicNameValuePair("dateline", dateline));
                }

                int language = request.getLanguage();
                if (language >= 0) {
                    nameValuePairs
                            .add(new BasicNameValuePair("language", String.valueOf(language)));
                }

            }
            if (nameValuePairs.size() > 0) {
                return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_POST);
        addHeader("Accept-Encoding", "gzip");
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        setUrl(AppConfig.oursHost + "/feedback/index.php?m=admin&c=import&a=getFeedback");
        setHttpEntity(buildParams());
    }

    @Override
    protected boolean parseResult(String result, boolean isOnline) {
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                // getInt throws when status is missing; the catch below logs it and the method
                // returns false.
                int statusCode = jo.getInt("status");
                if (statusCode == 0) {
                    // Status 0 means a reply arrived. The reply content is appended to the stored
                    // title after the separator and the [R-Message] marker, and the reply's
                    // dateline replaces content. Example: title Crash with reply content Fixed
                    // becomes Crash&&&&&#####[R-Message]Fixed.
                    StringBuffer bf = new StringBuffer(feedback.title);
                    bf.append("&&&&&#####").append("[R-Message]")
                            .append(jo.optString("content"));
                    feedback.title = bf.toString();
                    feedback.content = jo.optString("dateline");

                    int closed = jo.optInt("closed");
                    // hasImage is set from the closed flag: any nonzero value sets it, and 0
                    // clears it.
                    feedback.hasImage = (closed != 0);
                    feedback.isRead = true;
                    feedback.hasAttachment = false;
                    feedback.sendTime = System.currentTimeMillis();
                    recordStore.saveAsync(feedback);
                    success = true;

                } else if (statusCode == 4) {
                    // Status 4 changes and saves the entry only when closed is nonzero; otherwise
                    // nothing is saved and the result is false.
                    int isClosed = jo.optInt("closed");
                    if (isClosed != 0) {
                        feedback.hasImage = true;
                        feedback.isRead = true;
                        feedback.hasAttachment = false;
                        recordStore.saveAsync(feedback);
                        success = true;
                    }
                } else if (statusCode == 2) {
                    // Status 2 marks the entry and saves it, but success stays false.
                    feedback.hasImage = true;
                    recordStore.saveAsync(feedback);
                } else {
                    String errorMsg = jo.optString("msg");
                    Logger.error("ObtainFeedbackNewReplyTask", "error msg：" + errorMsg);
                }
            } catch (Exception e) {
                Logger.error("parseResult_Exception", e.getMessage());
            }
        }
        return success;
    }

}
