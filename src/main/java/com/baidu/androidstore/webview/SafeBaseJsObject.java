/*
 * Gives page script a set of @JsMethod entry points to open app detail pages, start downloads,
 * jump to pages, share, copy text, run network requests and change the hosting WebViewActivity
 * title bar. Each method takes its arguments as a list of strings and answers with a string, most
 * often "missing params", "success" or "error". Most wrap their work in a try block and turn any
 * exception into "error". Requests started by ajaxProxy stay in mRequestMap until their callback
 * fires or onDestroy cancels them. Their results reach the page only through the JsCallback set by
 * setJsExecutorListener.
 */
package com.baidu.androidstore.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.ToastUtils;
import com.baidu.androidstore.utils.UrlModifier;
import com.baidu.androidstore.webview.jsrequest.JsCallback;
import com.baidu.androidstore.webview.jsrequest.JsRequestTask;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeBaseJsObject {
    protected static final String TAG = "SafeBaseJsObject";
    public static final String API_VERSION = "SafeBaseJs/1.3";
    /**
     * 执行脚本的委托接口
     */
    JsCallback mJsExecutor;

    /**
     * Pending ajaxProxy tasks keyed by the second script argument; null until the first request
     * and set back to null by onDestroy, so every use checks for null first.
     */
    ConcurrentHashMap<String, JsRequestTask> mRequestMap;

    /**
     * Usually the hosting activity: jumpToShare and finish need an Activity, and the title bar
     * methods need a WebViewActivity.
     */
    protected Context mContext;

    public SafeBaseJsObject(Context context) {
        mContext = context;
    }

    public String getApiVersion() {
        return API_VERSION;
    }

    /**
     * 回收资源
     */
    public void onDestroy() {
        // 请求ajax异步取消
        if (mRequestMap != null) {
            // Cancels each still-pending task, then clears and nulls the map; a later ajaxProxy
            // call simply creates a fresh map.
            for (Map.Entry<String, JsRequestTask> task : mRequestMap.entrySet()) {
                if (task.getValue() != null)
                    task.getValue().cancelRequest();
            }
            mRequestMap.clear();
            mRequestMap = null;
        }

    }

    public void setJsExecutorListener(JsCallback jsExecutor) {
        mJsExecutor = jsExecutor;
    }

    @JsMethod
    public String intoAppDetail(List<String> args) {
        if (null == args || args.size() == 0) {
            return "missing params";
        }

        try {
            // The optional second argument must parse as an integer: "48" sets fromSearch, any
            // other number clears it, and a non-numeric value throws NumberFormatException, which
            // the catch turns into "error".
            boolean fromSearch = args.size() > 1 && 48 == Integer.valueOf(args.get(1));
            AppDetailActivity.start(mContext, args.get(0), "", 48,
                    "", 0, "", 0, fromSearch);
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    @JsMethod
    public String downloadApp(List<String> args) {
        if (null == args || args.size() == 0) {
            return "missing params";
        }
        try {
            // The first argument is one JSON object describing the app; malformed JSON or a
            // failure in fromJson or the download call ends in "error".
            JSONObject jsonObject = new JSONObject(args.get(0));
            AppInfoOv appinfo = AppInfoOv.fromJson(jsonObject);
            DownloadUtils.downloadApp(mContext, appinfo);
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    @JsMethod
    public String jumpPage(List<String> args) {
        if (null == args || args.size() == 0) {
            return "missing params";
        }

        try {
            // Arguments are read in order: a page id, then up to three optional strings that
            // default to "". For example ["5","a"] gives pageId 5, param1 "a", and empty param2
            // and param3. A non-integer page id ends in "error".
            int i = 0;
            int len = args.size();
            int pageId = Integer.parseInt(args.get(i++));
            String param1 = len > i ? args.get(i++) : "";
            String param2 = len > i ? args.get(i++) : "";
            String param3 = len > i ? args.get(i++) : "";
            PageJumper.jumpToPageWithArgs(mContext, pageId, param1, param2, param3,
                    1003);
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    @JsMethod
    public String jumpToShare(List<String> args) {
        if (null == args || args.size() == 0) {
            return "missing params";
        }

        // Up to nine positional arguments are read and any missing one becomes "". Only the first
        // is required by the size check.
        int i = 0;
        int len = args.size();
        String tip = len > i ? args.get(i++) : "";
        String shareLinkUrl = len > i ? args.get(i++) : "";
        String shareLinkImageUrl = len > i ? args.get(i++) : "";
        String shareLinkDesc = len > i ? args.get(i++) : "";

        String shareLinkTitle = len > i ? args.get(i++) : "";
        String shareImageJump = len > i ? args.get(i++) : "";
        String shareImageImage = len > i ? args.get(i++) : "";

        String shareImageType = len > i ? args.get(i++) : "";
        // linkShare stays 0 when the eighth argument is missing or not an integer, e.g. "" or "x".
        int linkShare = 0;
        try {
            linkShare = Integer.parseInt(shareImageType);
        } catch (NumberFormatException e) {
        }

        String shareLoginFlag = len > i ? args.get(i++) : "";
        // loginFlag defaults to 1 under the same rule for the ninth argument.
        int loginFlag = 1;
        try {
            loginFlag = Integer.parseInt(shareLoginFlag);
        } catch (NumberFormatException e) {
        }
        ShareInfoValues shareInfoValues = new ShareInfoBuilder()
                .setShareTitle(tip)
                .setTwitterShare(shareLinkUrl, shareLinkDesc, false)
                .setFacebookShare(linkShare, shareLinkImageUrl, shareImageImage, shareImageJump,
                        shareLinkTitle, shareLinkDesc, false).build();
        // There is no try block in this method, so mContext must be an Activity for this cast to
        // succeed.
        ShareController dialog = new ShareController((Activity) mContext, loginFlag);
        dialog.setShareInfo(shareInfoValues);
        dialog.show();

        return "success";
    }

    /**
     * 异步回调js函数
     */
    @JsMethod
    public String ajaxProxy(List<String> args) {
        if (null == args || args.size() == 0) {
            return "missing params";
        }
        try {
            // When the network is down or no executor is set, nothing is sent, yet "success" is
            // still returned and the page gets no callback.
            if (DeviceUtils.isNetworkAvailable(mContext) && mJsExecutor != null) {
                JsRequestTask task = new JsRequestTask(mContext, new JsCallback() {

                    @Override
                    public void runScript(String uuid, String result) {
                        // Forwards the result to the page, then drops the finished task; the map
                        // may already be null if onDestroy ran first.
                        mJsExecutor.runScript(uuid, result);
                        if (mRequestMap != null) {
                            mRequestMap.remove(uuid);
                        }
                    }
                });

                if (mRequestMap == null) {
                    mRequestMap = new ConcurrentHashMap<String, JsRequestTask>();
                }
                // The task is stored under the second argument, so at least two arguments are
                // needed; with only one, get(1) throws and the method returns "error". The
                // callback removes by the uuid it receives, so that uuid must equal this key for
                // the entry to be dropped.
                mRequestMap.put(args.get(1), task);
                task.parseArgs(args);
                ActionDataManager.putInt(mContext, 82331517);
            }
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    @JsMethod
    public String setTitleBarTitle(List<String> args) {
        if (null == args || args.size() == 0) {
            return "missing params";
        }
        // Title changes apply only when the host context is a WebViewActivity.
        if (!(mContext instanceof WebViewActivity)) {
            return "error";
        }

        ((WebViewActivity) mContext).setNavigationTitle(args.get(0));
        return "success";
    }

    @JsMethod
    public String setTitleBarShare(List<String> args) {
        Log.d("SafeBaseJsObject", "setTitleBarShare called");
        if (null == args || args.size() == 0) {
            return "missing params";
        }
        if (!(mContext instanceof WebViewActivity)) {
            return "error";
        }
        WebViewActivity activity = (WebViewActivity) mContext;
        if (activity.shareLinkInfo == null) {
            return "error";
        }
        try {
            // The first argument is a JSON object; absent keys become empty strings through
            // optString.
            JSONObject jsonObject = new JSONObject(args.get(0));
            activity.shareLinkInfo.title = jsonObject.optString("shareLinkTitle");
            activity.shareLinkInfo.url = jsonObject.optString("shareLinkUrl");
            activity.shareLinkInfo.imageUrl = jsonObject.optString("shareLinkImg");
            activity.shareLinkInfo.description = jsonObject.optString("shareLinkDesc");
            // All four fields are already overwritten when this check runs, so a missing title
            // still replaces the stored link data but leaves the share button hidden.
            if (TextUtils.isEmpty(activity.shareLinkInfo.title)) {
                return "missing params";
            }
            activity.showShareButton();
            return "success";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "error";
    }

    @SuppressLint("NewApi")
    @JsMethod
    public String putContentToClipboard(List<String> args) {
        if (null == args || args.size() == 0) {
            return "missing params";
        }

        // ClipboardManager will implement in API level 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cbManager = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has an empty label and holds only the first argument.
            ClipData cdPlain = ClipData.newPlainText("", args.get(0));
            cbManager.setPrimaryClip(cdPlain);
        } else {
            // It is deprecated after API level 11.
            android.text.ClipboardManager cbManager = (android.text.ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cbManager.setText(args.get(0));
        }

        // The confirmation toast is shown on both API branches.
        ToastUtils.show(mContext, mContext.getString(R.string.copy_content),
                Toast.LENGTH_SHORT);
        return "success";
    }

    @JsMethod
    public String getUUid(List<String> args) {
        // Ignores its arguments and returns the device uuid itself instead of a status string.
        String uuid = DeviceUtils.getUuid(mContext);
        Logger.logMessage(TAG, "getUUID:" + uuid);
        return uuid;
    }

    @JsMethod
    public String log(List<String> args) {
        // Only the first argument is logged, under its own tag; the empty return carries no
        // status.
        if (null != args && args.size() > 0) {
            Logger.logMessage("mm_webconsole", args.get(0));
        }
        return "";
    }

    @JsMethod
    public String getClientInfo(List<String> args) {
        Map<String, String> map = ObtainDataUtils.getCommonHeaders();
        String query = "";
        try {
            // UrlModifier merges the common header map into this URL's parameters. Only the
            // resulting query string is returned, or "" if any step throws.
            URL url = new URL("http://127.0.0.1/");
            UrlModifier urlModifier = new UrlModifier(url);
            urlModifier.mergeParams(map, true);
            query = urlModifier.getQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    @JsMethod
    public String finish(List<String> args) {
        // Returns "failed" rather than "error" when the context is not an Activity.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
            return "success";
        }
        return "failed";
    }
}
