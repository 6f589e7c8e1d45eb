/*
 * Rewrites intents whose component names a class listed in activityRoutes so that they point at
 * the matching current activity class. The static block fills the map once.
 * IntentValidator.parseJumpUri calls routeLegacyIntent only after the unchanged intent failed to
 * resolve. routeLegacyIntent checks the rewritten intent with IntentValidator.canResolveActivity
 * before keeping it.
 */
package com.baidu.androidstore.ui.jump;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.androidstore.clean.ui.TrashCleanMoveAppActivity;
import com.baidu.androidstore.clean.ui.TrashCleanUninstallActivity;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanActivity;
import com.baidu.androidstore.content.community.ui.CommunityFeedDetailActivity;
import com.baidu.androidstore.content.community.ui.CommunityFeedListActivity;
import com.baidu.androidstore.content.community.ui.CommunityMyPostsActivity;
import com.baidu.androidstore.content.community.ui.CommunityNewPostAndReplyActivity;
import com.baidu.androidstore.content.community.ui.CommunityPictureFeedListActivity;
import com.baidu.androidstore.content.community.ui.PicShowAndSelectActivity;
import com.baidu.androidstore.content.community.ui.SelectPictureActivity;
import com.baidu.androidstore.content.previewer.AppPreviewArticleActivity;
import com.baidu.androidstore.content.wallpaper.WallpapersCategoryActivity;
import com.baidu.androidstore.entrance.alertwindow.AlertWindowActivity;
import com.baidu.androidstore.feedback.ui.FeedbackAddActivity;
import com.baidu.androidstore.feedback.ui.FeedbackHistoryDetailActivity;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.tools.clean.CleanActivity;
import com.baidu.androidstore.tools.qrcode.QrcodeActivity;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.webview.WebViewActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LegacyActivityRouter {

    /**
     * Keys are class names as they appear in incoming intents, and values are Class.getName() of
     * the current activities. The component's package name is not part of the lookup, and the map
     * is public and mutable.
     */
    public static Map<String, String> activityRoutes = new LinkedHashMap<String, String>();

    static {
        activityRoutes.put("com.baidu.androidstore.wallpaper.WallpapersCategoryActivity", WallpapersCategoryActivity.class
                .getName());
        activityRoutes.put("com.baidu.androidstore.ui.FeedbackAddActivity", FeedbackAddActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.ui.FeedbackMainActivity", FeedbackMainActivity.class.getName());
        activityRoutes
                .put("com.baidu.androidstore.ui.FeedbackHistoryDetailActivity", FeedbackHistoryDetailActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.ui.WebViewActivity", WebViewActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.clean.CleanActivity", CleanActivity.class
                .getName());
        // Keys and values differ by more than their package: here TrashCleanActivity is sent to
        // FastCleanActivity, so every route must be listed explicitly.
        activityRoutes.put("com.baidu.androidstore.trashclean.ui.TrashCleanActivity", FastCleanActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.trashclean.ui.TrashCleanUninstallActivity",
                TrashCleanUninstallActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.trashclean.ui.TrashCleanMoveAppActivity",
                TrashCleanMoveAppActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.qrcode.QrcodeActivity", QrcodeActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.community.ui.CommunityFeedDetailActivity",
                CommunityFeedDetailActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.community.ui.CommunityFeedListActivity",
                CommunityFeedListActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.community.ui.CommunityNewPostAndReplyActivity",
                CommunityNewPostAndReplyActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.community.ui.CommunityPictureFeedListActivity",
                CommunityPictureFeedListActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.community.ui.PicShowAndSelectActivity",
                PicShowAndSelectActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.community.ui.SelectPictureActivity",
                SelectPictureActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.community.ui.CommunityMyPostsActivity",
                CommunityMyPostsActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.alertwindow.AlertWindowActivity",
                AlertWindowActivity.class.getName());
        activityRoutes.put("com.baidu.androidstore.previewer.AppPreviewArticleActivity",
                AppPreviewArticleActivity.class.getName());
    }

    /**
     * Returns true, with the intent rewritten, only when a mapping exists and the rewritten intent
     * resolves. In every other case the intent keeps its original component and false is returned.
     */
    public static boolean routeLegacyIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        ComponentName cn = intent.getComponent();
        // An implicit intent has no component, so there is no class name to look up.
        if (cn == null) {
            Logger.debug("JumpCompat", "Component of Intent is null");
            return false;
        }
        String cls = cn.getClassName();
        String newClass = activityRoutes.get(cls);

        if (!TextUtils.isEmpty(newClass)) {
            Logger.debug("JumpCompat", "old intent=" + intent);
            // Only the class changes and the original package part is kept, so
            // pkg/com.baidu.androidstore.ui.WebViewActivity becomes pkg plus WebViewActivity's
            // current full name.
            ComponentName newCn = new ComponentName(cn.getPackageName(), newClass);
            intent.setComponent(newCn);
            Logger.debug("JumpCompat", "routed to new intent=" + intent);
            if (IntentValidator.canResolveActivity(intent)) {
                return true;
            } else {
                // Restoring the original component keeps a failed attempt from leaving the
                // caller's intent pointing at a class that does not resolve.
                intent.setComponent(cn);
            }
        }
        return false;
    }
}
