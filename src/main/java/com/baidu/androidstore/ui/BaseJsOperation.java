/*
 * Exposes methods marked @JsCallable that take a list of string arguments and return a status
 * string. Most return "missing params" for a null or empty list, "success" after the action, and
 * "error" when parsing or the action throws. Actions cover downloading an app from a JSON
 * description, opening app details, jumping to a page, logging, reading a UUID, finishing the
 * hosting Activity and showing a share dialog, all through the Context given to the constructor.
 */
package com.baidu.androidstore.ui;

import android.app.Activity;
import android.content.Context;

import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.ov.AppInfoOv;
import com.baidu.androidstore.share.ShareDialog;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.utils.JsCallable;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageUtils;

import java.util.List;

import org.json.JSONObject;

public class BaseJsOperation {
    protected final static String TAG = "BaseJsOperation";
    /**
     * Context for every action; finish only has an effect when it is an Activity.
     */
    protected Context mContext;

    public BaseJsOperation(Context context) {
        mContext = context;
    }

    @JsCallable
    public String downloadApp(List<String> list) {
        if (list == null || list.size() == 0) {
            return "missing params";
        }
        try {
            JSONObject jsonObject = new JSONObject(list.get(0));
            AppInfoOv appInfo = AppInfoOv.fromJson(jsonObject);
            DownloadUtils.downloadApp(mContext, appInfo);
            return "success";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "error";
        }
    }

    @JsCallable
    public String intoAppDetail(List<String> list) {
        if (list == null || list.size() == 0) {
            return "missing params";
        }
        try {
            String url = list.get(0);
            // The download starts only when a second argument parses to 48, e.g. ["url","48"]; a
            // non-numeric second argument throws and returns "error".
            boolean startDownload = list.size() > 1 && Integer.valueOf(list.get(1)) == 48;
            AppDetailActivity.show(mContext, url, "", 48, "", 0, "", 0,
                    startDownload);
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    @JsCallable
    public String jumpPage(List<String> list) {
        if (list == null || list.size() == 0) {
            return "missing params";
        }
        try {
            int argc = list.size();
            int pageType = Integer.parseInt(list.get(0));
            String targetView = argc > 1 ? list.get(1) : "";
            String targetValue0 = argc > 2 ? list.get(2) : "";
            String targetValue1 = argc > 3 ? list.get(3) : "";
            PageJumper.jump(mContext, pageType, targetView, targetValue0, targetValue1, 1003);
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * JS调用的日志方法
     */
    @JsCallable
    public String log(List<String> list) {
        if (list != null && list.size() != 0) {
            Logger.logWithTag("mm_webconsole", list.get(0));
        }
        return "";
    }

    @JsCallable
    public String getUUid(List<String> list) {
        String uuid = StorageUtils.getUuid(mContext);
        Logger.logWithTag(TAG, "getUUID:" + uuid);
        return uuid;
    }

    @JsCallable
    public String finish(List<String> list) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
            return "success";
        }
        return "failed";
    }

    @JsCallable
    public String jumpToShare(List<String> list) {
        if (list == null || list.size() == 0) {
            return "missing params";
        }
        try {
            int argc = list.size();
            ShareInfoBuilder builder = new ShareInfoBuilder()
                    .setTitle(argc > 0 ? list.get(0) : "")
                    .setContent(argc > 1 ? list.get(1) : "")
                    .setUrl(argc > 2 ? list.get(2) : "")
                    .setImageUrl(argc > 3 ? list.get(3) : "")
                    .setIconUrl(argc > 4 ? list.get(4) : "")
                    .setSummary(argc > 5 ? list.get(5) : "")
                    .setExtra(argc > 6 ? list.get(6) : "")
                    .setShareType(argc > 7 ? Integer.parseInt(list.get(7)) : 0)
                    .setSourceType(argc > 8 ? Integer.parseInt(list.get(8)) : 1);
            ShareInfoValues values = builder.build();

            ShareDialog dialog = new ShareDialog(mContext);
            dialog.setShareInfo(values);
            dialog.show();
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }
}
