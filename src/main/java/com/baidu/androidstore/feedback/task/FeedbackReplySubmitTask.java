/*
 * Posts a follow-up message on an existing feedback thread as a multipart POST, optionally with
 * one file zipped into the external cache directory. onSetup builds the form parts from the
 * FeedbackNote and keeps the zip in attachmentFile. parseResult deletes that zip and reports
 * success only for status 0. Because the zip is deleted only in parseResult, it stays on disk if
 * parseResult is never called.
 */
package com.baidu.androidstore.feedback.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.feedback.model.FeedbackNote;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.http.multipart.FileFormPart;
import com.baidu.androidstore.http.multipart.FormPart;
import com.baidu.androidstore.http.multipart.MultipartEntity;
import com.baidu.androidstore.http.multipart.StringFormPart;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.content.community.ZipUtils;
import com.baidu.androidstore.utils.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackReplySubmitTask extends JsonHttpTask {

    private Context context;
    private FeedbackNote reply;
    /**
     * The temporary zip made in onSetup and removed in parseResult; it is null when the note has
     * no existing file.
     */
    private File attachmentFile;

    public FeedbackReplySubmitTask(Context context, FeedbackNote reply) {
        super(context);
        this.reply = reply;
        this.context = context;
    }

    /**
     * The zip is named after the hash code of the source's file name, so two sources with the same
     * name map to the same zip path. The output File is returned whether or not zipping created
     * it, so callers check exists().
     */
    private File zipAttachment(File source) {
        String output = StorageUtil.getExternalCacheDir(context).getAbsolutePath() + File.separator
                + source.getName().hashCode() + ".zip";
        ZipUtils.zipFiles(Collections.singletonList(source.getAbsolutePath()), output, false);

        return new File(output);
    }

    /**
     * Maps note getters to form field names: type goes to product when it is zero or more, content
     * and contact go in when non-empty, title goes to guid and image path to tid. A null note
     * gives an empty map.
     */
    private Map<String, String> buildParams(FeedbackNote reply) {
        Map<String, String> params = new HashMap<String, String>();

        if (reply != null) {
            int product = reply.getType();
            if (product >= 0) {
                params.put("product", String.valueOf(product));
            }

            String content = reply.getContent();
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }

            String contact = reply.getContact();
            if (!TextUtils.isEmpty(contact)) {
                params.put("contact", contact);
            }

            String guid = reply.getTitle();
            if (!TextUtils.isEmpty(guid)) {
                params.put("guid", guid);
            }

            String tid = reply.getImagePath();
            if (!TextUtils.isEmpty(tid)) {
                params.put("tid", tid);
            }
        }
        return params;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_POST);
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        File attachment = reply.getFile();
        Map<String, String> params = buildParams(reply);
        List<FormPart> reqParts = new ArrayList<FormPart>();
        try {
            if (attachment != null && attachment.exists()) {
                attachmentFile = zipAttachment(attachment);
                if (attachmentFile != null && attachmentFile.exists()) {
                    // The part is added only if the zip exists afterwards, so a failed zip sends
                    // the form without an attachment.
                    reqParts.add(new FileFormPart("attachment", attachmentFile, "application/zip",
                            null));
                }
            }

            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {

                    Logger.debug("debug2", "entry:" + entry.getKey());
                    reqParts.add(new StringFormPart(entry.getKey(), entry.getValue(), "UTF-8"));
                }
            }
        } catch (FileNotFoundException e) {
            // If a part constructor throws FileNotFoundException, no further parts are added, and
            // the request is built from the parts gathered before it.
            e.printStackTrace();
        }

        // Copies the list element by element into the FormPart array that the MultipartEntity
        // constructor takes.
        Object[] original = reqParts.toArray();
        FormPart[] formPart = new FormPart[original.length];
        for (int i = 0; i < original.length; i++) {
            formPart[i] = (FormPart) original[i];
        }

        MultipartEntity multipartEntity = new MultipartEntity(formPart);
        setHttpEntity(multipartEntity);
        // The header value is read from the entity so that it carries the entity's multipart
        // boundary, which is why it is set only after the entity is built.
        addHeader("Content-Type", multipartEntity.getContentType().getValue());
        Logger.debug("ObtainFeedbackAddReplyTask",
                "Content-Type: " + getHeaders().get("Content-Type"));
        setUrl(AppConfig.oursHost + "/feedback/index.php?m=admin&c=import&a=submitPost");
    }

    @Override
    protected boolean parseResult(String result, boolean isOnline) {
        boolean success = false;

        // Deletes the temporary zip before anything is parsed, so it is removed even when the body
        // is empty or not valid JSON.
        if (attachmentFile != null && attachmentFile.exists()) {
            attachmentFile.delete();
        }

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                int statusCode = jo.getInt("status");
                if (statusCode == 0) {
                    success = true;
                } else {
                    String errorMsg = jo.optString("msg");
                    Logger.error("ObtainFeedbackAddReplyTask", "error msg：" + errorMsg);
                }
            } catch (Exception e) {
                Logger.error("parseResult_Exception", e.getMessage());
            }
        }
        return success;
    }
}
