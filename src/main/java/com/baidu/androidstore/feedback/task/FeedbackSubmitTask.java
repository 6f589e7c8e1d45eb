/*
 * Submits a new feedback entry as a multipart POST built from a DeviceInfo, with an optional file
 * or folder zipped as an attachment, and keeps a local FeedbackInfo record of it. onSetup calls
 * buildParams, which produces the text fields and also creates the record. parseResult then
 * completes the record with the server's tid and dateline and saves it. The record is saved only
 * when the protocol version is not 2, because only then does the constructor create a
 * FeedbackHistoryDao.
 */
package com.baidu.androidstore.feedback.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.cache.userinfo.FeedbackHistoryDao;
import com.baidu.androidstore.feedback.model.DeviceInfo;
import com.baidu.androidstore.feedback.model.FeedbackInfo;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackSubmitTask extends JsonHttpTask {
    private File attachment;
    /**
     * Required: the constructor calls a method on it, so passing null throws there.
     */
    private final DeviceInfo feedbackRequest;
    /**
     * Set by buildParams, so it exists only after onSetup has run; parseResult logs an error when
     * it is missing.
     */
    private FeedbackInfo record;

    /**
     * Null when the protocol version is 2, which turns off local saving in parseResult.
     */
    private FeedbackHistoryDao recordStore;

    public FeedbackSubmitTask(Context context, DeviceInfo request) {
        super(context);
        feedbackRequest = request;

        if (request.getProtocolVersion() != 2) {
            recordStore = new FeedbackHistoryDao(context);
        }
    }

    /**
     * Names the zip after the hash code of the source's name inside the external cache directory.
     * The File is returned even if zipping produced nothing.
     */
    private File zipAttachment(File source) {
        String output = StorageUtil.getExternalCacheDir(mContext).getAbsolutePath()
                + File.separator + source.getName().hashCode() + ".zip";
        ZipUtils.zipFiles(Collections.singletonList(source.getAbsolutePath()), output, false);

        return new File(output);
    }

    /**
     * Maps DeviceInfo getters to form field names. Screen height goes to category, OS type to
     * product, screen width to language, density to timezone, carrier to content, manufacturer to
     * channel, app version to contact, language name to device_type, model to guid, network to
     * network_type, region to system_version, OS version to version, and device token to
     * otherinfo[]. Numbers are sent only when zero or more, strings only when non-empty, and
     * timezone is always sent.
     */
    private Map<String, String> buildParams(DeviceInfo device) {
        Map<String, String> params = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        if (device != null) {
            int category = device.getScreenHeight();
            if (category >= 0) {
                params.put("category", String.valueOf(category));
            }

            int product = device.getOsType();
            if (product >= 0) {
                params.put("product", String.valueOf(product));
            }

            int language = device.getScreenWidth();
            if (language >= 0) {
                params.put("language", String.valueOf(language));
            }

            long installTime = device.getInstallTime();

            if (installTime > 0) {
                // Timestamp.toString formats the value as yyyy-mm-dd hh:mm:ss.fffffffff in the
                // default time zone. Zero or negative install times are left out.
                params.put("installTime", new Timestamp(installTime).toString());
            }

            float timeZone = device.getDensity();
            params.put("timezone", String.valueOf(timeZone));

            String content = device.getCarrier();
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }

            String channel = device.getManufacturer();
            if (!TextUtils.isEmpty(channel)) {
                params.put("channel", channel);
            }

            String contact = device.getAppVersion();
            if (!TextUtils.isEmpty(contact)) {
                params.put("contact", contact);
            }

            String deviceType = device.getLanguageName();
            if (!TextUtils.isEmpty(deviceType)) {
                params.put("device_type", deviceType);
            }

            String guid = device.getModel();
            if (!TextUtils.isEmpty(guid)) {
                params.put("guid", guid);
            }

            String networkType = device.getNetwork();
            if (!TextUtils.isEmpty(networkType)) {
                params.put("network_type", networkType);
            }

            String systemVersion = device.getRegion();
            if (!TextUtils.isEmpty(systemVersion)) {
                params.put("system_version", systemVersion);
            }

            String version = device.getOsVersion();
            if (!TextUtils.isEmpty(version)) {
                params.put("version", version);
            }

            String otherInfo = device.getDeviceToken();
            if (!TextUtils.isEmpty(otherInfo)) {
                params.put("otherinfo[]", otherInfo);
            }

            // 本地保存
            record = new FeedbackInfo();
            // The record is recreated on every call and stores app version as contact, carrier as
            // title and locale as reply. parseResult later adds a prefix to the title and fills in
            // the server's fields.
            record.contact = device.getAppVersion();
            record.title = device.getCarrier();
            record.reply = device.getLocale();
        }

        return params;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_POST);
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        Map<String, String> networkParams = buildParams(feedbackRequest);
        // The attachment path comes from getTimeZone, and an empty value means no attachment is
        // sent.
        String filePath = feedbackRequest.getTimeZone();
        File folder = null;
        if (!TextUtils.isEmpty(filePath)) {
            folder = new File(filePath);
        }
        
        List<FormPart> reqParts = new ArrayList<FormPart>();
        try {
           
            // Any existing path is zipped, whether it is a file or a folder. If no zip exists
            // afterwards, the form is sent without an attachment.
            if (folder != null && folder.exists()) {
                attachment = zipAttachment(folder);
                if (attachment != null && attachment.exists()) {
                    reqParts.add(new FileFormPart("attachment", attachment, "application/zip",
                            null));
                }
            }
            // Include text fields
            if (networkParams != null && networkParams.size() > 0) {
                for (Map.Entry<String, String> entry : networkParams.entrySet()) {
                    Logger.debug("debug2", "entry:" + entry.getKey());
                    reqParts.add(new StringFormPart(entry.getKey(), entry.getValue(), "UTF-8"));
                }
            }
        } catch (FileNotFoundException e) {
            // A FileNotFoundException from a part constructor stops further parts from being
            // added, and the request is built from the parts gathered before it.
            e.printStackTrace();
        }

        Object[] original = reqParts.toArray();
        FormPart[] formPart = new FormPart[original.length];
        for (int i = 0; i < original.length; i++) {
            formPart[i] = (FormPart) original[i];
        }

        MultipartEntity multipartEntity = new MultipartEntity(formPart);
        setHttpEntity(multipartEntity);
        // The header value is taken from the entity so that it carries the entity's multipart
        // boundary.
        addHeader("Content-Type", multipartEntity.getContentType().getValue());
        Logger.debug("ObtainFeedbackNewTask", "Content-Type: " + getHeaders().get("Content-Type"));
        setUrl(AppConfig.oursHost + "/feedback/index.php?m=admin&c=import&a=submitFeedback");
    }

    @Override
    protected boolean parseResult(String result, boolean isOnline) {
        boolean success = false;
        if (result != null && result.length() > 0) {
            try {
                JSONObject jo = new JSONObject(result);
                int statusCode = jo.getInt("status");
                // On status 0, tid and dateline are read with getString, so a missing key throws.
                // The catch then sets success back to false and nothing is saved.
                if (statusCode == 0) {
                    success = true;
                    if (record != null) {
                        record.userId = jo.getString("tid");
                        record.content = jo.getString("dateline");
                        record.sendTime = System.currentTimeMillis();
                        // Example: a carrier text of Slow download is saved with the title
                        // [U-Message]Slow download.
                        record.title = "[U-Message]" + record.title;
                        if (recordStore != null) {
                            recordStore.saveAsync(record);
                        }
                    } else {
                        Logger.error("ObtainFeedbackNewTask", "mFeedbackRecord is null!");
                    }
                } else {
                    String errorMsg = jo.optString("msg");
                    Logger.error("ObtainFeedbackNewTask", "error msg：" + errorMsg);
                }
            } catch (Exception e) {
                Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
                success = false;
            }
        }
        return success;
    }
}
