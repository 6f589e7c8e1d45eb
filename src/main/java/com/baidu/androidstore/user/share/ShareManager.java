package com.baidu.androidstore.user.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.SimpleHttpRequester;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserRequest;
import com.baidu.androidstore.user.event.AbstractSyncAdapter;
import com.baidu.androidstore.user.ui.PointsToast;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.RequestUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that uploads the device serial for the logged-in user until one upload succeeds, and
 * fetches the share APK URL.
 */
public final class ShareManager {

    private static ShareManager instance;

    private final String logTag = "UecManager";

    private final boolean enabled = false;

    private String serialCache;

    public final String shareApkUrlPath = "/Task/GetShareApkUrl";
    public final String postCodePath = "/Task/PostCode";
    private final String serialKey = "serial";

    Context context;

    /**
     * Only reached through getInstance, which passes the application context so the singleton does
     * not keep an Activity alive.
     */
    private ShareManager(Context context) {
        this.context = context;
    }

    public static ShareManager getInstance(Context context) {
        if (null == instance) {
            instance = new ShareManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * A failed lookup caches "", and because the cache is tested with isEmpty, the lookup runs
     * again on the next call.
     */
    private String getSerial() {
        if (TextUtils.isEmpty(serialCache)) {
            try {
                serialCache = DeviceUtils.getSystemProperty(context, serialKey);
            } catch (Exception e) {
                serialCache = "";
                Log.e(logTag, String.valueOf(e.getMessage()));
            }
        }
        return serialCache;
    }


    @SuppressLint("NewApi")
    private boolean isEmulator(Context context) {
        // Build.SERIAL exists only from API 9, so older versions test the other fields alone.
        int API = Build.VERSION.SDK_INT;
        if (API < 9) {
            return Build.MODEL.equals("sdk")
                    || Build.MODEL.equals("google_sdk")
                    || Build.MANUFACTURER.equalsIgnoreCase("Genymotion")
                    || Build.DEVICE.equalsIgnoreCase("Virtual")
                    || Build.HARDWARE.equalsIgnoreCase("unknown")
                    ;
        } else {
            return Build.MODEL.equals("sdk")
                    || Build.MODEL.equals("google_sdk")
                    || Build.MANUFACTURER.equalsIgnoreCase("Genymotion")
                    || Build.DEVICE.equalsIgnoreCase("Virtual")
                    || Build.HARDWARE.equalsIgnoreCase("unknown")
                    || Build.SERIAL.equalsIgnoreCase("unknown")
                    ;
        }
    }


    /**
     * 上传序列号
     */
    public void postCode() {
        // Stops for good after one successful upload. It also stops once more than three failures
        // are counted: counts 0 to 3 still send, so at most four attempts fail.
        if (ActivityConfig.getInstance(context).isActivitysReported()
                || ActivityConfig.getInstance(context).getReportNum() > 3) {
            return;
        }
        // The upload is tied to the passport account, so anonymous users send nothing.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        String code;
        try {
            // If encoding throws, the raw serial is sent rather than giving up.
            code = URLEncoder.encode(getSerial(), "UTF-8");
        } catch (Exception e) {
            code = getSerial();
        }
        // An unreadable serial sends nothing and counts no failure.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        // Emulators return here without recording anything, so every call checks again.
        if (isEmulator(context)) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("_branch", LocaleManager.getCountryCode(context));
        params.put("code", code);

        Map<String, String> headers = new HashMap<String, String>();
        String passUid = UserManager.getInstance().getPassportUid();
        // The header is left out, not sent empty, when there is no passport uid.
        if (!TextUtils.isEmpty(passUid)) {
            headers.put("log-bduss", passUid);
        }
        RequestUtils.markSecure(headers);

        String url = AbstractSyncAdapter.buildUrl(AppConfig.collectUrl, postCodePath, params);
        SimpleHttpRequester activityRequester = new SimpleHttpRequester();
        activityRequester.setDirectCallback(false);
        activityRequester.sendRequest(context, url, headers, new RequestCallback() {
            @Override
            public void onResult(UserRequest finish, boolean success, String errData) {
                // The report flag is set on any success. Points are shown only when "points" is
                // present and non-null.
                if (success) {
                    ActivityConfig.getInstance(context).setActivitysReported(true);

                    JSONObject data = finish.getJsonObject();
                    if (null != data && !data.isNull("points")) {
                        int points = data.optInt("points");
                        String name = data.optString("name");
                        UserManager.getInstance().refreshPointInfo();
                        new PointsToast(context, name, points).show();
                    }
                } else {
                    //失败，则记录失败次数，如果超过三次则不上传了
                    int num = ActivityConfig.getInstance(context).getReportNum();
                    ActivityConfig.getInstance(context).setReportNum(num + 1);
                }
            }
        });
    }

    /**
     * The result goes straight to the caller's callback. Nothing is cached or recorded here.
     */
    public void fetchShareApkUrl(RequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_branch", LocaleManager.getCountryCode(context));
        Map<String, String> headers = new HashMap<String, String>();
        String passUid = UserManager.getInstance().getPassportUid();
        if (!TextUtils.isEmpty(passUid)) {
            headers.put("log-bduss", passUid);
        }
        String url = AbstractSyncAdapter.buildUrl(AppConfig.androidAppUrl, shareApkUrlPath, params);
        SimpleHttpRequester requester = new SimpleHttpRequester();
        requester.setDirectCallback(false);
        requester.sendRequest(context, url, headers, callback);
    }
}
