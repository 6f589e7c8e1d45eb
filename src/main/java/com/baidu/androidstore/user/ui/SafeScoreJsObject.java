/*
 * Exposes app functions to a web page's JavaScript through methods marked @JsMethod. Each method
 * takes the script's string arguments as a list and returns a string, which is empty when there is
 * nothing to hand back. Most calls pass straight to UserManager, AccountManager or one of the two
 * callbacks given at construction. One callback fires when the page asks to invite an install; the
 * other receives a callback URL before login opens. Login opens only when the context is an
 * Activity, and the time of the last login call is kept so rapid repeats are dropped.
 */
package com.baidu.androidstore.user.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.user.TaskListPage;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.RequestUtils;
import com.baidu.androidstore.webview.JsMethod;
import com.baidu.androidstore.webview.SafeBaseJsObject;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.passport.AccountManager;

import java.util.List;

/**
 * 注入JS的接口
 */
public final class SafeScoreJsObject extends SafeBaseJsObject {
    /**
     * Appended to the base version by getApiVersion, so pages see both parts, e.g. "<base>;
     * SafeScoreJs/1.0".
     */
    public static final String API_VERSION = "SafeScoreJs/1.0";

    private VoidCallback mInstallMMDelegate;
    private UrlCallback mLoadUrlActionDelegate;
    /**
     * Time of the last accepted login call in milliseconds; it stays zero until the first call,
     * which is why that call is never throttled.
     */
    private long mLastCallLogin;

    public SafeScoreJsObject(Context context, VoidCallback inviteInstallMMDelegate,
                             UrlCallback loadUrlActionDelegate) {
        super(context);
        mInstallMMDelegate = inviteInstallMMDelegate;
        mLoadUrlActionDelegate = loadUrlActionDelegate;
    }

    /**
     * Login needs an Activity to launch from; with any other kind of context this does nothing.
     */
    private void showLoginActivity() {
        if (mContext instanceof Activity) {
            UserManager.login((Activity) mContext, StartPage.START_LOGIN_PAGE, -1);
        }
    }

    @JsMethod
    public String doTask(List<String> params) {
        ActionDataManager.putInt(mContext, 82331340);
        // A logged-in user goes straight to the task list; anyone else gets the login page instead
        // and the list is not shown.
        if (UserManager.getInstance().isLoggedIn()) {
            // 跳转到任务列表
            TaskListActivity.start(mContext);
        } else {
            showLoginActivity();
        }
        return "";
    }

    @JsMethod
    public String fetchUserPointInfo(List<String> params) {
        UserManager.getInstance().refreshPointInfo();
        return "";
    }

    @JsMethod
    public String fetchUserTaskList(List<String> params) {
        UserManager.getInstance().refreshTaskList();
        return "";
    }

    @Override
    public String getApiVersion() {
        return super.getApiVersion() + "; " + API_VERSION;
    }

    @JsMethod
    public String getBduss(List<String> params) {
        String bduss = "";
        // An empty string is returned when no account is logged in.
        if (AccountManager.getInstance().isLoggedIn()) {
            bduss = AccountManager.getInstance().getAccount().getBduss();
        }

        Logger.d("SafeBaseJsObject", "getBduss:" + (TextUtils.isEmpty(bduss) ? "" : "***"));
        return bduss;
    }

    @JsMethod
    public String getEarnableScore(List<String> params) {
        String earnableScore = "0";

        try {
            // Any exception while reading the summary leaves the default "0"; otherwise the
            // summary's pageSize is returned as text.
            TaskListPage taskPage = UserManager.getInstance().getTaskSummary();
            earnableScore = String.valueOf(taskPage.pageSize);
        } catch (Exception e) {
        }

        return earnableScore;
    }

    @JsMethod
    public String inviteInstallMM(List<String> params) {
        Logger.d("SafeBaseJsObject", "click inviteInstallMM");
        if (mInstallMMDelegate != null) {
            mInstallMMDelegate.onTriggered();
        } else {
            Logger.d("SafeBaseJsObject", "inviteInstallMM no delegate");
        }

        return "";
    }

    @JsMethod
    public String login(List<String> params) {
        /**
         * 做一次过滤，防止连续调用这个接口。
         * login接口调用的间隔，若小于1s，则不处理。
         */
        if (mLastCallLogin != 0) {
            long now = System.currentTimeMillis();
            // A call within 1000 ms of the last accepted one returns at once, without using the
            // callback URL or opening login; e.g. with calls at t=0 and t=600 ms only the first
            // does anything.
            if (now - mLastCallLogin < 1000) {
                Logger.d("SafeBaseJsObject", "call login too fast return");
                return "";
            }

            mLastCallLogin = now;
        }

        // 处理参数params，目前仅仅只有callbackUrl
        if (mLoadUrlActionDelegate != null && params.size() > 0) {
            String url = params.get(0);
            Logger.d("SafeBaseJsObject", "login callbackUrl:" + url);
            mLoadUrlActionDelegate.onUrl(url);
        }

        // 触发登录
        showLoginActivity();

        // Stamped after every accepted call, including the first, so the next check measures from
        // this moment.
        mLastCallLogin = System.currentTimeMillis();
        return "";
    }

    @JsMethod
    public String sign(List<String> params) {
        String sign;

        try {
            // Method and time must be the first two parameters; with fewer, get throws, the
            // exception is caught and an empty signature is returned. The optional third parameter
            // carries the request parameters and defaults to empty.
            String method = params.get(0);
            String time = params.get(1);
            String requestParams = "";
            if (params.size() > 2) {
                requestParams = params.get(2);
            }

            String uuid = DeviceUtils.getUuid(mContext);
            sign = RequestUtils.sign(method, time, uuid, requestParams);

            Logger.d("SafeBaseJsObject", "sign key:" + method + " time:" + time + " param:" + requestParams
                    + " uuid:" + uuid + " sign:" + sign);
        } catch (Exception e) {
            Logger.d("SafeBaseJsObject", "sign exp:" + e.getMessage());
            sign = "";
        }

        return sign;
    }

    @JsMethod
    public String test(List<String> params) {
        // Echoes the first two parameters back in a toast and as the return value; unlike sign,
        // missing parameters here are not caught.
        String name = params.get(0);
        String from = params.get(1);

        String ret = "test, name:" + name + " from:" + from;
        Toast.makeText(mContext, ret, Toast.LENGTH_SHORT).show();
        return ret;
    }
}
