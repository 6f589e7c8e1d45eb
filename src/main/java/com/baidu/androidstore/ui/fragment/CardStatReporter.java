/*
 * Records a card install statistic when an install is pressed on a detail page reached from the
 * home card list. It walks the current page-path stack, finds the page whose name holds the home
 * card list fragment's simple name, follows that page's info to a weakly held CardStatInfo and
 * records the download there. Every missing link is logged and ends the report silently.
 */
package com.baidu.androidstore.ui.fragment;

import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.ui.pagepath.PageStack;
import com.baidu.androidstore.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * 本地数据统计
 */
public class CardStatReporter {

    /**
     * 记录卡片详情页点安装按钮的统计数据
     */
    public static void reportDetailInstall(AppInfoOv appInfoOv, int position) {
        Logger.debug("CardStatInfo", "statDetailInstall :" + appInfoOv.getName() + " position:" + position);
        PageStack stack = PagePathManager.getInstance().getStack();
        // With no pages on the path there is no card list page to credit.
        if (stack == null || stack.size() == 0) {
            Logger.warn("CardStatInfo", "current page List is empty, return");
            return;
        }
        // Installs made more than five pages deep are not credited to a card; at a depth of
        // exactly five the report still goes ahead.
        if (PagePathManager.getInstance().getDepth() > 5) {
            Logger.warn("CardStatInfo", "page depth > 5, return");
            return;
        }
        // Page names are built as "SimpleName:hashCode", so the loop below matches them with
        // contains rather than equals.
        if (PagePathManager.getInstance().hasPage(HomeCardListFragment.class.getSimpleName(), false)) {
            // 查找第一个名字包含CardListFragment的页面
            Page cardFragmentPage = null;
            // Takes the first match in the stack's iteration order when several card list pages
            // are open.
            for (Page page : stack) {
                if (page.getName() != null && page.getName().contains(HomeCardListFragment.class.getSimpleName())) {
                    cardFragmentPage = page;
                    break;
                }
            }
            if (cardFragmentPage == null) {
                Logger.debug("CardStatInfo", "cant find page CardListFragment");
                return;
            }
            PageInfo pageInfo = cardFragmentPage.getInfo();
            if (pageInfo == null) {
                Logger.warn("CardStatInfo", "no func info, return");
                return;
            }
            // The stat object is held weakly and may already be collected, so both the reference
            // and its target are checked.
            WeakReference<CardStatInfo> wCardStatInfo = pageInfo.cardRef;
            if (wCardStatInfo == null) {
                Logger.warn("CardStatInfo", "wCardStatInfo is nulll");
                return;
            }
            CardStatInfo cardStatInfo = wCardStatInfo.get();
            if (cardStatInfo == null) {
                Logger.warn("CardStatInfo", "no stat info, return");
                return;
            }
            Logger.debug("CardStatInfo", "stat download app in detail:" + appInfoOv.getPackageName());
            // Credits the package id, its update flag and the clicked position to the card that
            // led here.
            cardStatInfo.recordDownload(appInfoOv.getPackageId(), appInfoOv.needsUpdate, position);
        } else {
            Logger.warn("CardStatInfo", "recent page is not contain CardListFragment");
        }
    }
}
