/*
 * Header panel of the user center. Once inflated, it binds its child views, registers with
 * UserManager and AccountManager, and redraws the task count, points, VIP flag, name and avatar
 * when those managers report success or a login change. Clicks go to the task list, points mall,
 * account page, invite-code page or VIP page. Each of these except the invite-code page falls back
 * to the login flow when the user is not signed in. The owner must call unregisterListeners to
 * undo the registrations made in onFinishInflate. The mall's red dot depends on a tip code
 * compared against a value kept in preferences.
 */
package com.baidu.androidstore.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountListener;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.LoginType;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.passport.ui.UserAccountInfoActivity;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.user.TaskListPage;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskListener;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.invite.CodeInvitedActivity;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserPointInfo;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.PrefUtils;
import com.baidu.androidstore.utils.UiHandler;
import com.baidu.androidstore.utils.date.DateFormatUtils;
import com.baidu.androidstore.widget.CircleImageView;
import com.baidu.androidstore.widget.StoreDialogBuilder;

import java.util.Calendar;

public class UserCenterPanel extends LinearLayout implements View.OnClickListener, AccountListener,
        UserTaskListener {
    /**
     * Taken from getContext in initViews, so the panel has to be inflated with an Activity context
     * or the cast fails.
     */
    Activity activity;
    private View taskView;
    private View personView;
    private View mallView;
    private View couponsView;
    private CircleImageView headImage;
    private TextView nameText;
    private TextView taskNumText;
    private TextView pointsEarnedText;
    private TextView notLoginText;
    private LinearLayout pointsLayout;
    private View mallTipsDot;
    private UserManager userManager;
    private AccountManager accountManager;
    private ImageView vipImage;
    /**
     * Last mall tip handed in; its code is saved to preferences when the mall is opened.
     */
    private MallTips pointsMallTips;

    private final String TAG = "UserCenterPanel";

    public UserCenterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public UserCenterPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserCenterPanel(Context context) {
        super(context);
    }

    private final boolean initialized = false;

    private void initViews() {
        activity = (Activity) getContext();

        taskView = findViewById(R.id.ll_task_view);
        taskView.setOnClickListener(this);
        personView = findViewById(R.id.ll_person_view);
        personView.setOnClickListener(this);
        mallView = findViewById(R.id.ll_mall_view);
        mallView.setOnClickListener(this);
        couponsView = findViewById(R.id.ll_conupons_view);
        couponsView.setOnClickListener(this);

        headImage = (CircleImageView) findViewById(R.id.iv_person_head);
        nameText = (TextView) findViewById(R.id.tv_person_name);
        taskNumText = (TextView) findViewById(R.id.tv_task_num);
        pointsEarnedText = (TextView) findViewById(R.id.tv_points_earned);
        pointsLayout = (LinearLayout) findViewById(R.id.user_points_layout);
        notLoginText = (TextView) findViewById(R.id.tv_not_login);
        mallTipsDot = findViewById(R.id.mall_tips_dot);

        vipImage = (ImageView) findViewById(R.id.iv_is_vip);
        vipImage.setOnClickListener(this);
    }

    private void initManagers() {
        userManager = UserManager.getInstance();
        // These registrations stay until unregisterListeners is called.
        userManager.addListener(this);
        accountManager = AccountManager.getInstance();
        accountManager.addListener(this);
        // Drawn once right after registering, so the panel shows the current state before any
        // callback arrives.
        refresh();
    }

    /**
     * Order matters: refreshPoints sets the logged-out name, and refreshUserInfo then sets the
     * name again, so its value is the one shown.
     */
    private void refresh() {
        refreshPoints();
        refreshUserInfo();
    }

    private void refreshPoints() {
        // Every refresh makes the whole panel visible again.
        setVisibility(View.VISIBLE);
        UserPointInfo pointInfo = userManager.getPointInfo();
        // Missing point info, a missing login state or a logged-out state all produce the same
        // logged-out display.
        if (pointInfo == null || userManager.getUserState() == null || !userManager.getUserState().isLoggedIn()) {
            taskNumText.setVisibility(View.GONE);
            pointsLayout.setVisibility(View.GONE);
            notLoginText.setVisibility(View.VISIBLE);
            nameText.setText(R.string.no_login_txt);
            setVipFlag(false);
        } else {
            notLoginText.setVisibility(View.GONE);
            // The summary's totalCount is shown as the task count and its pageCount as points.
            // pageSize only takes part in the visibility test below.
            TaskListPage page = userManager.getTaskSummary();
            int taskCount = page.totalCount;
            int points = page.pageCount;
            int quotes = page.pageSize;

            if (taskCount > 0) {
                taskNumText.setVisibility(View.VISIBLE);
                taskNumText.setText(String.valueOf(taskCount));
            } else {
                taskNumText.setVisibility(View.GONE);
            }
            // The points row hides only when both values are 0. Points 0 with quotes 3 still shows
            // the row with the text "0".
            if (points == 0 && quotes == 0) {
                pointsLayout.setVisibility(View.GONE);
            } else {
                pointsLayout.setVisibility(View.VISIBLE);
                pointsEarnedText.setText(String.valueOf(points));
            }
            setVipFlag(pointInfo.isVip());
        }
    }

    private void refreshUserInfo() {
        UserLoginStatus loginStatus = userManager.getUserState();
        if (loginStatus == null || !loginStatus.isLoggedIn()) {
            nameText.setText(R.string.no_login_txt);
            refreshHead();
        } else {
            UserExtInfo userInfo = userManager.getExtInfo();
            AccountInfo accountInfo = userManager.getPassportAccount();
            // Without extended info or a nickname, the name falls back to "ID: " plus the passport
            // uid. If the account is also null, the name text keeps whatever it showed before.
            if (userInfo == null || TextUtils.isEmpty(userInfo.getNickname())) {
                if (accountInfo != null) {
                    nameText.setText("ID: " + accountInfo.getUid());
                }
            } else {
                nameText.setText(userInfo.getNickname());
            }
            refreshHead();
        }
    }

    /**
     * A logged-out tap goes through onPersonClick, which leads to the login flow.
     */
    private void onTaskClick() {
        if (userManager.getUserState().isLoggedIn()) {
            TaskListActivity.start(activity);
        } else { // not log in
            onPersonClick();
        }
    }

    private void onMallClick() {
        // The current tip code is saved before the mall opens, so setPointsMallTips stops showing
        // the dot for this code.
        if (UserManager.getInstance().isLoggedIn()) {
            if (pointsMallTips != null)
                PrefUtils.putString(activity, "user_mall_tips_dot", pointsMallTips.code);
            setMallTipsDotVisible(false);
            ScoreWebViewActivity.openExchange(activity);
        } else {
            showLogin();
        }
    }

    /**
     * The account page needs both the user-side login check and the passport login; otherwise the
     * login flow starts.
     */
    private void onPersonClick() {
        if (UserManager.getInstance().checkLoginState() && AccountManager.getInstance().isLoggedIn()) {
            UserAccountInfoActivity.launch(activity);
            ActionDataManager.putInt(getContext(), 82331471);
        } else {
            showLogin();
        }
    }
    
    /**
     * Falls back to the default tourist image when there is no account or its portrait URL is
     * empty.
     */
    private void refreshHead() {
        if (headImage != null) {
            AccountInfo accountInfo = accountManager.getAccount();
            if (accountInfo == null || TextUtils.isEmpty(accountInfo.getPortrait())) {
                headImage.setImageResource(R.drawable.icon_tourist_default);
            } else {
                headImage.setImageUrl(accountInfo.getPortrait());
            }
        }
    }

    @Override
    public void canShow(FetchResult result) {
    }

    /**
     * This and the next two callbacks redraw only on a non-null SUCCESS result.
     */
    @Override
    public void onPointInfoFetched(FetchResult result) {
        if (result != null && result.status == ResultCode.SUCCESS) {
            refresh();
        }
    }

    @Override
    public void remove(FetchResult result) {
        if (result != null && result.status == ResultCode.SUCCESS) {
            refresh();
        }
    }

    @Override
    public void onTaskCompleted(FetchResult result) {
        if (result != null && result.status == ResultCode.SUCCESS) {
            refresh();
        }
    }

    @Override
    public void onTaskRewarded(FetchResult result) {

        if (result != null && result.status == ResultCode.SUCCESS) {
            refreshUserInfo();
        }
    }

    @Override
    public void onTaskSkipped(FetchResult result) {
    }

    @Override
    public void onAccountReset() {
        refresh();
    }

    @Override
    public void onInfoChanged(UserLoginStatus loginStatus) {
        refresh();
    }

    @Override
    public void onAccountExpired(boolean isAutoLogin) {
        refresh();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.ll_task_view:
                ActionDataManager.putInt(activity, 82331340);
                onTaskClick();
                break;
            case R.id.ll_mall_view:
                ActionDataManager.putInt(activity, 82331341);
                onMallClick();
                break;
            case R.id.ll_person_view:
                // The person view is disabled during the click and re-enabled by a posted
                // runnable, so a second tap that arrives before that runnable runs is ignored.
                view.setClickable(false);
                onPersonClick();
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                });
                break;
            case R.id.ll_conupons_view:
                ActionDataManager.putInt(activity, 82331536);
                CodeInvitedActivity.start(activity);
                break;
            case R.id.iv_is_vip:
                // For a VIP, the dialog shows the points value and a date that many days from
                // today. With 30 points, for example, the date is 30 days ahead, in yyyy/MM/dd
                // format.
                if (UserManager.getInstance().isVip()) {
                    StoreDialogBuilder builder = new StoreDialogBuilder(activity);
                    View vipExpiredView = LayoutInflater.from(activity).inflate(R.layout.dialog_vip_expired_view, null);
                    TextView vipExpiredTxt = (TextView) vipExpiredView.findViewById(R.id.tv_vip_expired_msg);
                    int points = UserManager.getInstance().getPoints();
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, points);
                    String dataFormat = DateFormatUtils.format(c.getTime(), "yyyy/MM/dd");
                    vipExpiredTxt.setText(activity.getResources()
                            .getString(R.string.txt_vip_dialog_msg, points, dataFormat));
                    builder.setView(vipExpiredView);
                    builder.setPositiveButton(R.string.txt_vip_dialog_renew, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The renew page URL is the app base URL plus the country code as the
                            // _branch parameter.
                            String url = AppConfig.androidAppUrl + "/Point/goToVip?_branch=" + LocaleManager.getCountryCode(activity);
                            ScoreWebViewActivity.start(activity, url, "vip");
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                } else {
                    // A non-VIP who is signed in goes straight to the VIP page; otherwise the
                    // login flow starts.
                    if (UserManager.getInstance().checkLoginState()) {
                        String url = AppConfig.androidAppUrl + "/Point/goToVip?_branch=" + LocaleManager.getCountryCode(activity);
                        ScoreWebViewActivity.start(activity, url, "vip");
                    } else {
                        showLogin();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation finishes, so binding and registration happen here
        // and none of the constructors do them.
        super.onFinishInflate();
        initViews();
        initManagers();
    }

    public void showLogin() {
        UserManager.login(activity, StartPage.START_LOGIN_PAGE, -1);
    }
    
    /**
     * Undoes the addListener calls from initManagers. The null checks cover a panel whose
     * onFinishInflate never ran.
     */
    public void unregisterListeners() {
        if (userManager != null) {
            userManager.removeListener(this);
        }

        if (accountManager != null) {
            accountManager.removeListener(this);
        }
    }

    @Override
    public void onMessage(ErrorCode request, String message) {
        // A successful account message only refreshes the avatar.
        if (request != null && request.isSuccess()) {
            refreshHead();
        }
    }

    @Override
    public void onLoginSuccess(ErrorCode errorCode, AccountInfo accountInfo) {
    }

    @Override
    public void onLoginWithType(ErrorCode errorCode, AccountInfo accountInfo, LoginType type) {
    }

    /**
     * Of the login callbacks, only this one triggers a redraw.
     */
    @Override
    public void onLoginSuccessWithType(ErrorCode errorCode, AccountInfo accountInfo, LoginType type) {
        refresh();
    }

    @Override
    public void onFacebookLogin(ErrorCode errorCode, AccountInfo accountInfo) {
    }

    @Override
    public void onError(ErrorCode errorCode) {
    }

    /**
     * The null guard lets this be called before the views are bound.
     */
    public void setMallTipsDotVisible(boolean visible) {
        if (mallTipsDot != null) {
            mallTipsDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    public void setPointsMallTips(MallTips mallTips) {
        pointsMallTips = mallTips;
        // A null tip hides the dot. Otherwise the dot shows only when PrefUtils.isNewer finds the
        // tip code newer than the code onMallClick saved.
        if (mallTips == null) {
            setMallTipsDotVisible(false);
        } else {
            setMallTipsDotVisible(PrefUtils.isNewer(activity, "user_mall_tips_dot", mallTips.code));
        }
    }

    /**
     * vipImage must already be bound, so this depends on initViews having run.
     */
    public void setVipFlag(boolean isVip) {
        if (isVip) {
            vipImage.setImageResource(R.drawable.icon_is_vip);
        } else {
            vipImage.setImageResource(R.drawable.icon_is_not_vip);
        }
    }
}
