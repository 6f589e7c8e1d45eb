/*
 * Creates a new thread in a forum as a multipart POST, taking its text, image paths and avatar
 * from a SingleFeedInfo. onSetup gathers the form parameters, zips the listed image files into the
 * external cache, and puts the zip and every parameter into the request body. parseResult reads
 * the reply, writes the message and the new thread id back into the same feed object, and reports
 * success when status is 0. It deletes the temporary zip in either case.
 */
package com.baidu.androidstore.content.community.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.content.community.ZipUtils;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.http.multipart.FileFormPart;
import com.baidu.androidstore.http.multipart.FormPart;
import com.baidu.androidstore.http.multipart.MultipartEntity;
import com.baidu.androidstore.http.multipart.StringFormPart;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户发布新帖
 */
public class CreateThreadRequest extends JsonHttpTask {

    private static final String TAG = CreateThreadRequest.class.getSimpleName();

    private int forumId;
    private String content;
    private File zipFile;
    private Context context;
    private int postType;
    private String language;
    private String guid;
    private String avatar;
    private List<String> imagePaths;
    /**
     * Must be non-null: the constructor reads from it, and parseResult writes msg and the thread
     * id into it.
     */
    private SingleFeedInfo feedInfo;

    /**
     * 
     * 构造函数，创建Create Thread请求
     * 
     * @param context
     * @param forumId
     * @param feedInfo
     * @param postType
     * @param language
     */
    public CreateThreadRequest(Context context, int forumId, SingleFeedInfo feedInfo, int postType,
            String language) {
        super(context);
        this.context = context;
        this.forumId = forumId;
        this.feedInfo = feedInfo;
        // Content and avatar are read once here, so later edits to the feed's text or avatar do
        // not reach the request.
        content = feedInfo.getMessage2();
        imagePaths = feedInfo.getPicSrcUrls();
        this.postType = postType;
        this.language = language;
        guid = DeviceUtils.getUuid(context);
        avatar = feedInfo.getAvatarUrl();
    }

    /**
     * 
     * 构造请求需要的参数列表
     * 
     * @return
     */
    private Map<String, String> buildParams() {
        // A HashMap, so string parts are added in no fixed order.
        Map<String, String> params = new HashMap<String, String>();
        // 版块ID
        if (forumId >= 0) {
            // fid is sent only when forumId is zero or more.
            params.put("fid", String.valueOf(forumId));
        }
        // 帖子内容
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        // 用户的BDUSS信息
        if (UserManager.getInstance().checkLoginState()) {
            // bduss is sent only for a logged-in user; otherwise the form has no bduss part.
            params.put("bduss", UserManager.getInstance().getPassportUid());
        }
        // 短贴，长贴
        params.put("type", String.valueOf(postType));
        // 语言
        params.put("lang", language);
        // GUID
        params.put("guid", guid);
        // 用户头像
        params.put("avatar", avatar);

        return params;
    }

    public File createZip() {
        // The zip file name is the current time in milliseconds plus ".zip", inside the external
        // cache directory.
        final String zipPath = StorageUtil.getExternalCacheDir(context).getAbsolutePath()
                + File.separator + System.currentTimeMillis() + ".zip";
        Logger.debug(TAG, "zipPath : " + zipPath);
        // zipFiles handles (prints) its own IOException.
        ZipUtils.zipFiles(getImagePaths(), zipPath, true);
        // Returned even if zipping failed; onSetup attaches it only when the file exists.
        return new File(zipPath);
    }

    public List<String> getImagePaths() {
        // Returns the list taken from feedInfo at construction; onSetup checks it for null and
        // empty before zipping.
        return imagePaths;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_POST);

        Map<String, String> params = buildParams();

        // 表单参数，因为表单内容中包含文件
        List<FormPart> formParts = new ArrayList<FormPart>();

        try {
            // Without image paths no zip is made and only text parts are sent.
            if (imagePaths != null && imagePaths.size() > 0) {
                zipFile = createZip();
                if (zipFile != null && zipFile.exists()) {
                    formParts.add(new FileFormPart("attachment", zipFile, "application/zip", null));
                }
            }

            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    Logger.debug("debug2", "entry:" + entry.getKey());
                    formParts.add(new StringFormPart(entry.getKey(), entry.getValue(), "utf-8"));
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        FormPart[] formPartsArray = formParts.toArray(new FormPart[formParts.size()]);

        MultipartEntity httpEntity = new MultipartEntity(formPartsArray);
        setHttpEntity(httpEntity);
        // add Content-Type
        addHeader("Content-Type", httpEntity.getContentType().getValue());
        Logger.debug(TAG, "Content-Type: " + getHeaders().get("Content-Type"));

        ObtainDataUtils.addCommonHeaders(getContext(), this);
        setUrl(AppConfig.bbsHost + "/index.php/Mobomarket/newThread");
    }

    @Override
    protected boolean parseResult(String resultStr, boolean cachedData) {
        boolean result = false;
        if (!TextUtils.isEmpty(resultStr)) {
            Logger.debug(TAG, resultStr);
            try {
                JSONObject json = new JSONObject(resultStr);
                // A missing status throws. The catch logs it and the method returns false, and the
                // finally still removes the zip.
                int status = json.getInt("status");
                // msg is stored before the status check, so it is kept on failure too.
                feedInfo.setMessage(json.optString("msg"));

                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    // optInt gives 0 when tid is missing, and the id is stored even when status is
                    // non-zero.
                    int threadId = dataJson.optInt("tid");
                    feedInfo.setThreadId(threadId);
                }

                if (status == 0) {
                    result = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Logger.logThrowable(TAG, "parseResult - Exception", e);
            } finally {
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
            }
        }

        return result;
    }

}
