/*
 * Runs the toolbox menu entry for a type-0 card. The card's resource id is the decimal string of
 * the icon drawable id that ToolItemCatalog put there. It is parsed back and switched on to record
 * a statistics event and open the matching screen. An id that is not all digits becomes 0 and
 * matches no case.
 */
package com.baidu.androidstore.tools.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.ui.TrashCleanMoveAppActivity;
import com.baidu.androidstore.clean.ui.spaceclean.SpaceCleanActivity;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.model.CardEntry;
import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.tools.clean.CleanActivity;
import com.baidu.androidstore.ui.AboutActivity;
import com.baidu.androidstore.ui.AppInstalledActivity;
import com.baidu.androidstore.ui.AppUpdateActivity;
import com.baidu.androidstore.ui.SettingsActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.myapps.MyAppsActivity;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.webview.WebViewActivity;

/**
 * 工具箱入口
 */
public class MenuToolHandler extends ToolHandler {
    /**
     * Created when the handler is constructed, so it posts to the looper of the thread that built
     * the chain.
     */
    private Handler handler = new Handler();

    MenuToolHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void handle(CardEntry card) {
        if (null == card) {
            return;
        }

        String resId = card.getResourceId();
        // Example: ToolItemCatalog stores String.valueOf(R.drawable.tool_about_icon), so parsing
        // gives back that same id and the about case runs.
        int resourceId = TextUtils.isDigitsOnly(resId) ? Integer.parseInt(resId) : 0;

        // Ids that match no case, including the 0 from a non-numeric id, fall to default and do
        // nothing.
        switch (resourceId) {
            // 应用更新
            case R.drawable.tool_update_manager_icon:
                ActionDataManager.putInt(context, 82331116);
                AppUpdateActivity.start(context, 3);
                break;

            // 空间清理
            case R.drawable.tool_space_clean_icon:
                IntentLauncher.startActivity(context, SpaceCleanActivity.class);
                ActionDataManager.putInt(context, 82331577);
                break;

            // 卸载应用
            case R.drawable.tool_pkg_uninstall_icon:
                ActionDataManager.putInt(context, 82331117);
                AppInstalledActivity.start(context, 3);
                break;

            // 安装包清理
            case R.drawable.tool_pkg_clean_icon:
                ActionDataManager.putInt(context, 82331118);
                CleanActivity.start(context);
                break;

            // 加速
            case R.drawable.tool_speedup_icon:
                // Only the statistics event is recorded; no screen is opened for this entry.
                ActionDataManager.putInt(context, 82331404);
                break;

            // 移动到SD卡
            case R.drawable.tool_sim_card_icon:
                ActionDataManager.putInt(context, 82331284);
                TrashCleanMoveAppActivity.start(context, 3);
                break;

            // 反馈
            case R.drawable.tool_feedback_icon:
                // The null check guards the later broadcast, which needs a live context.
                if (null != context) {
                    IntentLauncher.startActivity(context, FeedbackMainActivity.class);
                    ActionDataManager.putInt(context, 82331225);
                    // Posting delays the refresh broadcast to a later turn of the message loop,
                    // after the feedback screen has been asked to start.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 通知反馈页面立即刷新
                            context.sendBroadcast(new Intent("com.baidu.androidstore.feedback.refresh_immediately"));
                        }
                    });
                }
                break;

            // 我的应用
            case R.drawable.tool_myapp_icon:
                ActionDataManager.putInt(context, 82331384);
                // If the user is not logged in and the context is not an Activity, only the
                // statistics event above is recorded and no screen opens.
                boolean isLogin = UserManager.getInstance().checkLoginState();
                if (isLogin) {
                    MyAppsActivity.start(context);
                } else {
                    if (context instanceof Activity) {
                        UserManager.login((Activity) context, StartPage.START_LOGIN_PAGE, -1);
                    }
                }
                break;

            // 设置
            case R.drawable.tool_seting_icon:
                IntentLauncher.startActivity(context, SettingsActivity.class);
                ActionDataManager.putInt(context, 82331119);
                break;

            // 关于
            case R.drawable.tool_about_icon:
                IntentLauncher.startActivity(context, AboutActivity.class);
                ActionDataManager.putInt(context, 82331409);
                break;

            // 开发者平台
            case R.drawable.tool_developer_icon:
                // The developer page URL gets the country code from LocaleManager as its lang
                // query value, and the page title is the same string the catalog uses for this
                // entry.
                WebViewActivity.startWithUrl(context, "http://dev.appstore.example/DevCenter/DevFront/mobileEntry?lang=" + LocaleManager.getCountryCode(context),
                        context.getString(R.string.tools_developer_platform), -1);
                ActionDataManager.putInt(context, 82331408);
                break;
            default:
                break;
        }
    }
}
