/*
 * Sends a reply to an existing post as a multipart POST. onSetup gathers the form parameters from
 * buildParams, zips any attached images into one file in the external cache, and adds the zip and
 * each parameter as form parts of the body. parseResult reads the reply, copies its message into
 * the caller's feed object, and reports success when status is 0. The zip is created in onSetup
 * and removed in parseResult.
 */
package com.baidu.androidstore.content.community.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.content.community.ImageInfo;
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
 * 用户发布新评论（单个）
 */
public class CreatePostRequest extends JsonHttpTask {

    private static final String TAG = CreatePostRequest.class.getSimpleName();

    private int parentPostId;
    private String content;
    private List<ImageInfo> images;
    /**
     * Set by onSetup only when there are images, and deleted by parseResult; otherwise null.
     */
    private File zipFile;
    private Context context;
    private int postType;
    private String language;
    private String guid;
    private String avatar;
    /**
     * May be null; when present it receives the server's msg.
     */
    private SingleFeedInfo feedInfo;

    /**
     * 
     * 构造函数，创建Create Comment请求
     * 
     * @param context
     * @param parentPostId
     * @param content
     * @param images
     * @param postType
     * @param language
     * @param feedInfo
     * @param avatar
     */
    public CreatePostRequest(Context context, int parentPostId, String content, List<ImageInfo> images,
            int postType, String language, SingleFeedInfo feedInfo, String avatar) {
        super(context);
        this.context = context;
        this.parentPostId = parentPostId;
        this.content = content;
        this.images = images;
        this.postType = postType;
        this.language = language;
        // The device id is read once, at construction, and sent as guid.
        guid = DeviceUtils.getUuid(context);
        this.feedInfo = feedInfo;
        this.avatar = avatar;
    }

    /**
     * 
     * 构造请求需要的参数列表
     * 
     * @return
     */
    private Map<String, String> buildParams() {
        // A HashMap, so the string form parts built from it come in no fixed order.
        Map<String, String> params = new HashMap<String, String>();
        // 回复帖子主题ID
        if (parentPostId >= 0) {
            // pid is sent only when parentPostId is zero or more; -1, for example, leaves it out.
            params.put("pid", String.valueOf(parentPostId));
        }
        // 用户评论内容
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        // 用户的BDUSS信息
        params.put("bduss", UserManager.getInstance().getPassportUid());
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
        // The file name is the current time in milliseconds plus ".zip", placed in the external
        // cache directory.
        final String zipPath = StorageUtil.getExternalCacheDir(context).getAbsolutePath()
                + File.separator + System.currentTimeMillis() + ".zip";
        // zipFiles handles (prints) its own IOException.
        ZipUtils.zipFiles(getImagePaths(), zipPath, true);
        // The File is returned whether or not zipping succeeded; onSetup checks exists() before
        // attaching it.
        return new File(zipPath);
    }
    
    public List<String> getImagePaths() {
        List<String> imagePaths = new ArrayList<String>();
        // images must be non-null here. onSetup reaches this only through createZip, and only when
        // images is non-empty.
        for(ImageInfo image : images) {
            imagePaths.add(image.getFilePath());
        }
        return imagePaths;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_POST);

        Map<String, String> params = buildParams();

        // 表单参数，因为表单内容中包含文件
        List<FormPart> formParts = new ArrayList<FormPart>();

        try {
            // With no images there is no zip and no attachment part; only the string parameters
            // are sent.
            if (images != null && images.size() > 0) {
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
        setUrl(AppConfig.bbsHost + "/index.php/Mobomarket/newPost");
    }

    @Override
    protected boolean parseResult(String resultStr, boolean cachedData) {
        boolean result = false;
        if (!TextUtils.isEmpty(resultStr)) {
            Logger.debug(TAG, resultStr);
            try {
                JSONObject json = new JSONObject(resultStr);
                // A missing status throws, and the method then returns false.
                int status = json.getInt("status");
                if (feedInfo != null) {
                    // msg is copied whatever the status, so the server's text is available on
                    // failure too; an absent msg gives an empty string.
                    feedInfo.setMessage(json.optString("msg"));
                }

                if (status == 0) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.logThrowable(TAG, "parseResult - Exception", e);
            } finally {
                // Deleted in finally, so the temporary zip is removed whether or not the reply
                // parses.
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
            }
        }

        return result;
    }

}
