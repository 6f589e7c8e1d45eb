/*
 * Starts activities for URLs, store links, settings and in-app screens, and reports success as a
 * boolean wherever a launch can throw. URL opening goes through openUrlWithOptions. An http link
 * is first offered to the installed browsers in browserPackages order, then to the first activity
 * the package manager resolves, and only then to a plain ACTION_VIEW intent. The class-based start
 * helpers all lead to startActivityForIntent, which adds FLAG_ACTIVITY_NEW_TASK whenever the
 * context is not an Activity, because Android will not start an activity from such a context
 * without it.
 */
package com.baidu.androidstore.ui.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.baidu.adsbusiness.redirect.RedirectManager;
import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

/**
 * Intent启动器。负责处理 Intent 启动相关的任务
 */
public class IntentLauncher {

    /**
     * openInBrowser tries these in array order and stops at the first installed package whose
     * launch does not throw, so reordering changes which browser opens links.
     */
    public static final String[] browserPackages = {"com.baidu.browser.inter","com.android.chrome","com.opera.browser"};

    public static void openUrl(Context context, String url) {
        // Passes adjust=true, so http links prefer a listed browser before the generic ACTION_VIEW
        // path.
        openUrlWithOptions(context, url, true);
    }

    public static void openAdUrl(final Context context, final String clickUrl, final String serverClickUrl) {
        // Any failure inside the redirect call is swallowed, so callers get no signal that the
        // click was not sent or opened.
        try {
            RedirectManager.sendClickUrl(context, clickUrl, serverClickUrl);
        } catch (Exception ignore) {
        }
    }

    /**
     * 以 options 指定的方式打开链接
     *
     * @param adjust  若为true且链接有效，先尝试用已安装的浏览器打开，没有浏览器就尝试搜索其它匹配的App打开。否则调用系统跳转服务打开
     */
    public static void openUrlWithOptions(Context context, String url, boolean adjust) {
        // The helpers are tried only for http URLs and short-circuit: openInMatchingApp runs only
        // when no listed browser started. If both fail, execution falls through to the generic
        // ACTION_VIEW launch below, whose failure is only logged.
        if(adjust && DeviceUtils.isHttpUrl(url) && (openInBrowser(context, url) || openInMatchingApp(context, url))){
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Set unconditionally so the launch also works when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the system settings screen cannot be started.
     */
    public static boolean openSettings(Context context){
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        return startIntent(context, intent);
    }

    /**
     * No target class is set, so the intent must already carry its own action or component.
     */
    public static boolean startIntent(Context context, Intent intent) {
        return startActivityForIntent(context, null, intent);
    }

    public static boolean startActivity(Context context, Class<?> cls) {
        return startActivityWithBundleFlags(context, cls, null, 0);
    }

    public static boolean startActivityWithFlags(Context context, Class<?> cls, int flags) {
        return startActivityWithBundleFlags(context, cls, null, flags);
    }

    /**
     * Returns true only if startActivity returned without throwing. When cls is null, the intent's
     * existing target or action is used unchanged.
     */
    public static boolean startActivityForIntent(Context context, Class<?> cls, Intent intent) {
        boolean succeeded = false;
        try {
            if (cls != null) {
                intent.setClass(context, cls);
            }
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a service or application
            // context, while an Activity context keeps the new screen in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            succeeded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succeeded;
    }

    public static boolean startActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        return startActivityWithBundleFlags(context, cls, bundle, 0);
    }

    public static boolean startActivityWithBundleFlags(Context context, Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Zero means no extra flags, though startActivityForIntent may still add NEW_TASK.
        if(flags != 0){
            intent.addFlags(flags);
        }
        return startActivityForIntent(context, cls, intent);
    }

    public static boolean openGooglePlay(String url, Context context) {
        boolean succeeded = false;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Pinning the package to the Play Store app makes the launch throw, rather than open
            // another handler, when that app is missing, which leads to the toast branch.
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            succeeded = true;
        } catch (Exception e) {
            // On failure a short toast is shown and false is returned, and the exception itself is
            // not printed.
            Toast.makeText(context, context.getResources().getString(R.string.goto_gp_failed),
                    Toast.LENGTH_SHORT).show();
            Logger.debug("can't find googleplay package");
        }
        return succeeded;
    }

    /**
     * 安全地启动Intent。传入的context应为Activity或ApplicationContext。
     * <p/>
     * 若为Activity Context，直接使用context的startActivity启动
     * 否则先交给 {@link MainActivity#handleIntent(Intent)} 处理，未被处理时添加 FLAG_ACTIVITY_NEW_TASK, 再使用context的startActivity启动
     *
     * @param intent  若已被MainActivity处理，则直接返回
     */
    public static void startIntentSafely(Context context, Intent intent) {
        // Unlike the other helpers this method has no try block, so a failed startActivity
        // propagates to the caller.
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            // If MainActivity.handleIntent returns true, the intent was consumed there and no
            // activity is started.
            if (!MainActivity.handleIntent(intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 尝试使用浏览器打开链接，直到成功为止,有可能使用不同的浏览器打开同一个链接
     *
     * @param url     浏览器访问的链接地址
     * @return false 没有打开任何浏览器，true 打开了已安装的浏览器
     */
    public static boolean openInBrowser(Context context, String url) {
        boolean succeeded = false;
        // Packages that AppInstallManager does not report as installed are skipped. A launch
        // exception moves on to the next package, and break stops at the first success.
        for(String pkg : browserPackages){
            if(AppInstallManager.getInstance(context).hasAppInstall(pkg)){
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(pkg);
                    context.startActivity(intent);
                    succeeded = true;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return succeeded;
    }

    public static boolean openInMatchingApp(Context context, String url) {
        boolean succeeded = false;
        try {
            // resolveUriIntent already sets NEW_TASK and an explicit component, so the intent can
            // be started as is.
            Intent intent = resolveUriIntent(context, url);
            if (intent != null) {
                context.startActivity(intent);
                succeeded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succeeded;
    }

    /**
     * 尝试使用package为第一个匹配设备中已安装的App，解析 uri
     *
     * @return 覆盖有可以处理该URI的 Activity(Intent.ACTION_VIEW + Uri) 的 Intent， 若没有应用可以处理该URI，返回null
     */
    public static Intent resolveUriIntent(Context context, String uri) {
        Intent intent = null;
        try {
            Uri uriObj = Uri.parse(uri);
            intent = new Intent(Intent.ACTION_VIEW, uriObj);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 applies no MATCH_DEFAULT_ONLY filter, so activities without the DEFAULT
            // category are included too.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list != null && !list.isEmpty()) {
                // The first entry in the returned list is taken without showing a chooser, and
                // setting the class name makes the intent explicit.
                ResolveInfo info = list.get(0);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            } else {
                Logger.debug("Action", "do not support intent uri: " + uri);
                intent = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, the same result as a URI no activity can handle.
            intent = null;
        }
        return intent;
    }
}
