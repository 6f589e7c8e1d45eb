/*
 * Dispatches numeric jump types to the screen, dialog or external launch each one selects, and
 * returns whether the type was handled. The public banner and page-info entry points end in
 * jumpToBannerWithExtra, and the ones taking separate fields first pack them into a BannerInfoOv
 * whose type selects the switch case. Type 8 forwards to jumpToPage, which maps the in-app page
 * numbers 1000 to 1008 to their screens, and type 13 hands a URI string to IntentValidator and
 * IntentLauncher. IntentValidator also reads pageNames and the page constants to judge in advance
 * which jumps can be handled.
 */
package com.baidu.androidstore.ui.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.baidu.androidstore.clean.ui.fastclean.FastCleanActivity;
import com.baidu.androidstore.content.gamestrategy.ui.GameStrategyCollectionActivity;
import com.baidu.androidstore.content.gamestrategy.ui.GameStrategyTabActivity;
import com.baidu.androidstore.content.store.ui.StoreDetailActivity;
import com.baidu.androidstore.content.wallpaper.WallpapersCategoryActivity;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.model.ArtistInfoOv;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.tools.clean.CleanActivity;
import com.baidu.androidstore.ui.ActTemplateActivity;
import com.baidu.androidstore.ui.AppCategoryListActivity;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.AppInstalledActivity;
import com.baidu.androidstore.ui.AppListActivity;
import com.baidu.androidstore.ui.AppTopChartsActivity;
import com.baidu.androidstore.ui.AppUpdateActivity;
import com.baidu.androidstore.ui.CardListActivity;
import com.baidu.androidstore.ui.CategoryActivity;
import com.baidu.androidstore.ui.CustomFragmentActivity;
import com.baidu.androidstore.ui.H5GameCollectionsActivity;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.OperationListActivity;
import com.baidu.androidstore.ui.SettingsActivity;
import com.baidu.androidstore.ui.SpecialActActivity;
import com.baidu.androidstore.ui.SpecialCollectionsActivity;
import com.baidu.androidstore.ui.fragment.RingByArtistFragment;
import com.baidu.androidstore.ui.musthave.MustHaveActivity;
import com.baidu.androidstore.user.invite.CodeInvitedActivity;
import com.baidu.androidstore.user.invite.InvitingCodeActivity;
import com.baidu.androidstore.user.ui.ScoreWebViewActivity;
import com.baidu.androidstore.user.ui.TaskListActivity;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.webview.WebViewActivity;
import com.baidu.androidstore.widget.RingDialogView;
import com.baidu.androidstore.clean.cache.TrashManager;

public class PageJumper {
    /**
     * Registry of known jump types: IntentValidator.canJumpByType treats a type as handleable when
     * it has an entry here, so a new switch case in jumpToBannerWithExtra also needs an entry.
     */
    public static SparseArray<String> pageNames = new SparseArray<String>();

    static {
        pageNames.append(1, "app_detail"); // 产品详情页
        pageNames.append(2, "web"); // 跳转到web
        pageNames.append(3, "activity"); // 跳转到活动页
        pageNames.append(4, "special"); // 跳转到专题详情页
        pageNames.append(6, "operation"); // 跳转到运营分类页
        pageNames.append(8, "client_page"); // 跳转到客户端内部页面
        pageNames.append(11, "wallpaper_album"); // 壁纸分类详情页
        pageNames.append(13, "intent_uri"); // 通过uri跳转
        pageNames.append(14, "ringtone"); // 铃声跳转
        pageNames.append(15, "artist"); // 歌手
        pageNames.append(16, "point_mall"); // 积分商城跳转
        pageNames.append(47, "clean"); // 系统清理跳转
        pageNames.append(315, "op_detail"); // 运营投放列表详情页
        pageNames.append(316, "cate_detail"); // 分类详情跳转
        pageNames.append(317, "spe_collections"); // 专题集合
        pageNames.append(318, "today_best"); // 今日推荐
        pageNames.append(319, "cate"); // 标签页
        pageNames.append(322, "goto_gp_detail"); // 跳转到google
        pageNames.append(324, "h5_game_acts"); // h5游戏专题集合
        // SparseArray.append falls back to an ordinary sorted insert when a key is not larger than
        // the last one, so placing 11001 before 325 still leaves every key findable.
        pageNames.append(11001, "wallpaper_categor"); // 壁纸分类详情页
        pageNames.append(325, "strategy_tab_list"); // 攻略tab列表
        pageNames.append(326, "strategy_collection"); // 攻略合集
        pageNames.append(52, "new_must_have"); // 首次安装必备页
        pageNames.append(327, "feedback"); //意见反馈主页跳转
        pageNames.append(328, "inviting_code"); //验证邀请码
        pageNames.append(329, "code_invited"); //输入邀请码
        pageNames.append(330, "card_list"); //卡片列表
        pageNames.append(331, "store_detail"); //店铺详情页
        pageNames.append(332, "store_invitation_code"); //店铺邀请码分享
    }

    /**
     * Page numbers for type-8 jumps. EXCHANGE_PAGE and FEEDBACK_PAGE bound the internal range that
     * IntentValidator.isExternalPage checks.
     */
    public final static int EXCHANGE_PAGE = 1000;
    public final static int MAIN_PAGE = 1001;
    public final static int CATETORY_PAGE = 1002;
    public final static int UPDATE_PAGE = 1003;
    public final static int TRASH_CLEAN_PAGE = 1004;
    public final static int COMMON_CLEAN_PAGE = 1005;
    public final static int INSTALLED_APP_PAGE = 1006;
    public final static int DAILY_TASK_PAGE = 1007;
    public final static int SETTING_PAGE = 1008;
    /**
     * Shares the value 1008 with SETTING_PAGE, so only one of the two can label a case in
     * jumpToPage, and that case opens SettingsActivity.
     */
    public final static int FEEDBACK_PAGE = 1008;

    /**
     * Returns false only for a page number with no case. Every listed page is started without
     * checking the launch result, and params, startBy and pos are used only by the cases that need
     * them.
     */
    public static boolean jumpToPage(Context context, int page, String params, int startBy,
                                     int pos) {
        Logger.debug("PageJumper", "jumpIntoPageActivity jump to Page = " + page);
        switch (page) {
            case EXCHANGE_PAGE:
                ScoreWebViewActivity.openExchange(context);
                break;
            case MAIN_PAGE:
                Intent intent = new Intent(context, MainActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // CLEAR_TOP finishes any screens above an existing MainActivity in its task
                // instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IntentLauncher.startIntent(context, intent);
                break;
            case CATETORY_PAGE:
                // params must be a decimal number, otherwise a NumberFormatException escapes to
                // the caller; the type-8 case of jumpToBannerWithExtra turns that into false.
                MainActivity.startAtTab(context, Integer.parseInt(params));
                break;
            case UPDATE_PAGE:
                AppUpdateActivity.start(context, startBy);
                break;
            case TRASH_CLEAN_PAGE:
                FastCleanActivity.start(context);
                break;
            case INSTALLED_APP_PAGE:
                AppInstalledActivity.start(context, startBy);
                break;
            case DAILY_TASK_PAGE:
                TaskListActivity.start(context);
                break;
            case COMMON_CLEAN_PAGE:
                CleanActivity.start(context);
                break;
            case FEEDBACK_PAGE:
                IntentLauncher.startActivity(context, SettingsActivity.class);
                break;
            default:
                return false;
        }
        return true;
    }

    public static boolean jumpToPageWithArgs(Context context, int page, String serial,
                                             String params, String name, int startBy) {
        // Passes position 0 and no position name for callers that have neither.
        return jumpToPageWithExtras(context, page, serial, params, name, startBy, 0, null);
    }

    public static boolean jumpToPageWithExtras(Context context, int page, String serial,
                                               String params, String name, int startBy, int pos, String posName) {

        // Only type, serial, params and name are copied into the BannerInfoOv, and no data object
        // is attached here.
        BannerInfoOv bannerInfo = new BannerInfoOv();
        bannerInfo.setType(page);
        bannerInfo.setSerial(serial);
        bannerInfo.setParams(params);
        bannerInfo.setName(name);
        return jumpToBannerWithExtra(context, bannerInfo, startBy, pos, posName);
    }

    /**
     * Passes pos before startBy, the order jumpToBannerWithExtra expects, with no position name.
     */
    public static boolean jumpToBanner(Context context, BannerInfoOv bannerInfo, int pos, int startBy) {
        return jumpToBannerWithExtra(context, bannerInfo, pos, startBy, null);
    }

    /**
     * <pre>
     *   编号            说明
     *   1 - 产品详情页
     *   2 - 跳转到web
     *   3 - 跳转到活动页
     *   4 - 跳转到专题详情页
     *   6 - 跳转到运营分类页
     *   8 - 跳转到客户端内部页面
     *   11 -壁纸分类详情页
     *   13 - 通过uri跳转
     *   14 -铃声跳转
     *   15 -歌手
     *   47 - 系统清理跳转
     *   52 - 首次安装必备页
     * 	315 - 详情合集
     * 	316 - 分类合集
     * 	317 - 专题合集
     * 	318 - 今日推荐
     * 	319 - 分类
     * 	322 - 跳转google商店
     * 	324 - H5游戏合集
     * 327 - 意见反馈主页跳转
     * 328 - 输入邀请码
     * 329 - 邀请码验证
     * 330 - 卡片
     * 331 - 店铺
     * 11001 - 壁纸分类详情页
     * </pre>
     */
    public static boolean jumpToBannerWithExtra(Context context, BannerInfoOv bannerInfo, int pos, int startBy,
                                                String posName) {
        // Each handled case breaks to the shared return true. Cases 8 and 13 return their
        // delegate's result instead, and argument or parse failures return false early.
        switch (bannerInfo.getType()) {
            case 1: // 跳转到产品详情页
                AppDetailActivity.start(context, bannerInfo.getSerial(), "",
                        pos, bannerInfo.getSerial(), startBy, posName, null);
                break;
            case 2: // 跳转到网页
                WebViewActivity.startWithUrl(context, bannerInfo.getParams(),
                        bannerInfo.getName(), pos);
                break;
            case 3: // 跳转到活动页
                ActTemplateActivity.start(context, bannerInfo.getSerial(), pos);
                break;
            case 4: // 跳转到专题详情页
                SpecialActActivity.launch(context, bannerInfo.getSerial(),
                        bannerInfo.getName(), pos);
                break;
            case 6: // 跳转到排行页
                try {
                    // serial must parse as an int, and a failure returns false before anything is
                    // started.
                    AppTopChartsActivity.start(context,
                            Integer.parseInt(bannerInfo.getSerial()),
                            -1,
                            -1,
                            bannerInfo.getName());
                } catch (Exception e) {
                    return false;
                }
                break;
            case 8: // 跳转到客户端内部页面
                try {
                    // params holds the page number and serial is passed on as that page's params:
                    // params "1002" with serial "3" calls MainActivity.startAtTab with 3.
                    return jumpToPage(context, Integer.parseInt(bannerInfo.getParams()),
                            bannerInfo.getSerial(), pos, startBy);
                } catch (Exception e) {
                    return false;
                }
            case 11:
                WallpapersCategoryActivity.start(context, bannerInfo.getName(),
                        bannerInfo.getParams(), 1001);
                break;
            case 13:
                try {
                    // parseJumpUri returns null when the URI cannot be parsed or resolved, even
                    // after legacy routing. The launch result is returned instead of the shared
                    // true.
                    Intent uriIntent = IntentValidator.parseJumpUri(bannerInfo.getParams());
                    return IntentLauncher.startIntent(context, uriIntent);
                } catch (Exception e) {
                    return false;
                }
            case 14:
                Object data = bannerInfo.getData();
                // Only a Ringtone attached as the banner's data can be shown, and anything else,
                // including no data at all, returns false.
                if (data != null && data instanceof Ringtone) {
                    Ringtone mRingtone = (Ringtone) data;
                    RingDialogView view = (RingDialogView) RingDialogView.create(context);
                    view.setRingtone(mRingtone);
                    view.show();
                } else {
                    return false;
                }
                break;
            case 15:
                Object artistData = bannerInfo.getData();
                if (artistData != null && artistData instanceof ArtistInfoOv) {
                    // The artist page is a RingByArtistFragment hosted in CustomFragmentActivity,
                    // with the artist id as its arguments and the artist name also passed. True is
                    // returned even if startIntent reports failure.
                    Class<RingByArtistFragment> fragmentClass = RingByArtistFragment.class;
                    ArtistInfoOv artist = (ArtistInfoOv) artistData;
                    Bundle bundle = RingByArtistFragment.createArguments(artist.getArtistId());
                    Intent intent = CustomFragmentActivity.createIntent(context, fragmentClass, artist.getName(), bundle);
                    IntentLauncher.startIntent(context, intent);
                } else {
                    return false;
                }
                break;
            case 16:
                ScoreWebViewActivity.start(context, bannerInfo.getParams(), bannerInfo.getName());
                break;
            case 47:
                FastCleanActivity.start(context);
                // Besides opening the cleaner, this records statistics entries through
                // ActionDataManager, one of them a status key built by TrashManager.
                ActionDataManager.putInt(context, 82331303);
                ActionDataManager.setString(context, 68131267,
                        TrashManager.getInstance(context).buildStatusKey(false));
                break;
            case 52:
                MustHaveActivity.start(context, bannerInfo.getSerial(),
                        bannerInfo.getName());
                break;
            case 315:
                try {
                    // A non-numeric serial throws NumberFormatException and returns false, and
                    // only that exception type is caught here.
                    AppListActivity.startWithTitle(context,
                            Integer.valueOf(bannerInfo.getSerial()),
                            "",
                            bannerInfo.getName(), pos);
                } catch (NumberFormatException e) {
                    return false;
                }
                break;
            case 316:
                AppCategoryListActivity.startWithStringIds(context, bannerInfo.getSerial(),
                        bannerInfo.getParams(), bannerInfo.getName());
                break;
            case 317:
                SpecialCollectionsActivity.launch(context, bannerInfo.getSerial(), pos);
                break;
            case 318:
                OperationListActivity.start(context, bannerInfo.getSerial(),
                        bannerInfo.getName(), 11);
                break;
            case 319:
                // Falls back to 2 when serial is not a number, so this case still reports success.
                int tab = 2;
                try {
                    tab = Integer.parseInt(bannerInfo.getSerial());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CategoryActivity.start(context, tab);
                break;
            case 322: {
                String url = bannerInfo.getParams();
                // A null params skips the launch but still returns true, and a false from
                // openGooglePlay (after its toast) is ignored too.
                if (url != null) {
                    IntentLauncher.openGooglePlay(url, context);
                }
                break;
            }
            case 324:
                H5GameCollectionsActivity.start(context, bannerInfo.getSerial(), bannerInfo.getName(), pos);
                break;
            case 11001:
                // Opens the same screen as type 11 but passes 1003 instead of 1001 as the last
                // argument.
                WallpapersCategoryActivity.start(context, bannerInfo.getName(),
                        bannerInfo.getParams(), 1003);
                break;
            case 325:
                GameStrategyTabActivity.start(context, bannerInfo.getSerial());
                break;
            case 326:
                GameStrategyCollectionActivity.start(context, bannerInfo.getSerial(), bannerInfo.getName());
                break;
            case 327:
                FeedbackMainActivity.start(context, bannerInfo.getSerial());
                break;
            case 328:
                InvitingCodeActivity.start(context);
                break;
            case 329:
                CodeInvitedActivity.start(context);
                break;
            case 330:
                CardListActivity.start(context, 0, bannerInfo.getName(), bannerInfo.getParams());
                break;
            case 331:
                StoreDetailActivity.launch(context, bannerInfo.getSerial(), bannerInfo.getName());
                break;
            case 332:
                UiUtils2.createStoreDialog(context).show();
                break;
            default:
                return false;
        }
        return true;
    }

    public static boolean jumpToPageInfo(Context context, JumpInfo info) {
        // A null info returns false without calling further; otherwise its stored position is
        // forwarded as the pos argument.
        return info != null && jumpToPageWithExtras(context, info.type, info.serial, info.params,
                info.name, info.startBy, info.position, null);
    }
}
