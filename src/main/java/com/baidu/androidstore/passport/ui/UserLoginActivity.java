/*
 * Runs a two-tab login and register screen: a ViewPager of fragments from LoginPagerAdapter plus
 * two text tabs. The starting page code comes from the intent extra "pageTypeFlag", and
 * switchPageByType selects that page. After that, tab clicks and page swipes keep the tab
 * highlight and pager position in step, and each selected page's fragment is told through
 * onLoginPageShown. Public getters expose the loading indicator and error listener, and activity
 * results are passed on to the pager adapter.
 */
package com.baidu.androidstore.passport.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewStub;

import com.baidu.androidstore.R;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.CustomFrameLayout;
import com.baidu.androidstore.widget.CustomTextView;

public class UserLoginActivity extends PassportBaseActivity implements View.OnClickListener {

    private CustomTextView loginTab;

    private CustomTextView registerTab;

    private ViewPager viewPager;

    private android.support.v4.app.FragmentManager fragmentManager;

    LoginPagerAdapter pagerAdapter;

    private View contentView;

    /**
     * Defaults to the login page and is overwritten from the intent in onCreate.
     */
    private StartPage pageType = StartPage.START_LOGIN_PAGE;

    /**
     * Tab text colours, read from resources in initViews.
     */
    private int selectedTabColor;

    private int unselectedTabColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = layoutInflater.inflate(R.layout.activity_user_login, null);

        setNavigationMode(3);

        setNavigationTitle(R.string.login_text);

        addContentView(contentView);

        // Must run before the pager setup, because switchPageByType highlights tabs using the
        // views and colours set here.
        initViews();

        // Both start methods always put this extra; the default code 1 applies only when the key
        // is absent.
        pageType = StartPage.fromCode(getIntent().getExtras().getInt("pageTypeFlag", 1));

        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new LoginPagerAdapter(this, fragmentManager);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Runs last so setCurrentItem acts on a pager that already has its adapter.
        switchPageByType();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void start(Context context, StartPage pageType) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra("pageTypeFlag", pageType.getCode());
        IntentLauncher.startIntent(context, intent);
    }

    /**
     * Same as the two-argument start, but also adds the given flags to the intent.
     */
    public static void start(Context context, StartPage pageType, int flag) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra("pageTypeFlag", pageType.getCode());
        intent.addFlags(flag);
        IntentLauncher.startIntent(context, intent);
    }

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int loginType) {
            Logger.d(TAG, "onPageSelected page " + loginType);
            StartPage startPage = StartPage.fromCode(loginType);

            // Every page the adapter returns is cast to LoginPageFragment.
            LoginPageFragment fragment = (LoginPageFragment) pagerAdapter.getItem(loginType);
            fragment.onLoginPageShown();

            switch (startPage) {
                case START_REGISTER_PAGE:
                    highlightRegisterTab();
                    break;

                case START_LOGIN_PAGE:
                    highlightLoginTab();
                    break;
                default:
                    Logger.d(TAG, "onPageSelected error");
                    break;

            }
        }
    };

    private void initViews() {

        loginTab = (CustomTextView) contentView.findViewById(R.id.btn_login);
        registerTab = (CustomTextView) contentView.findViewById(R.id.btn_regeister);

        loginTab.setOnClickListener(this);
        registerTab.setOnClickListener(this);

        selectedTabColor = getResources().getColor(R.color.white);
        unselectedTabColor = getResources().getColor(R.color.white_transparent_50);

        errorStub = (ViewStub) contentView.findViewById(R.id.user_error_info_tip);

        loadingDialog = new LoadingIndicator(handler);
        frameLayout = (CustomFrameLayout) contentView.findViewById(R.id.fl_account_loading);
        frameLayout.setOnInterceptTouchEventListener(touchInterceptListener);
        frameLayout.setOnTouchEventListener(touchEventListener);
        loadingDialog.bindViews(frameLayout);
    }

    /**
     * Any page type other than register falls back to the login page.
     */
    private void switchPageByType() {
        switch (pageType) {
            case START_REGISTER_PAGE:
                onRegisterTabClick();
                break;

            case START_LOGIN_PAGE:
                onLoginTabClick();
                break;
            default:
                onLoginTabClick();
                break;
        }
    }

    private void onLoginTabClick() {
        Logger.d(TAG, "onClickLoginBtn");
        highlightLoginTab();
        // If this changes the page, onPageSelected applies the same highlight again.
        viewPager.setCurrentItem(StartPage.START_LOGIN_PAGE.getCode());
        // Logs a statistics event for the tab choice.
        ActionDataManager.putInt(getApplicationContext(), 82331318);
    }

    private void onRegisterTabClick() {
        Logger.d(TAG, "onClickRegisterBtn");
        highlightRegisterTab();
        viewPager.setCurrentItem(StartPage.START_REGISTER_PAGE.getCode());
        ActionDataManager.putInt(getApplicationContext(), 82331319);
    }

    /**
     * The chosen tab gets the selected colour and the indicator; the other tab gets the unselected
     * colour and no indicator.
     */
    final void highlightLoginTab() {
        loginTab.setTextColor(selectedTabColor);
        registerTab.setTextColor(unselectedTabColor);
        loginTab.setShowIndicator(true);
        registerTab.setShowIndicator(false);
    }

    final void highlightRegisterTab() {
        loginTab.setTextColor(unselectedTabColor);
        registerTab.setTextColor(selectedTabColor);
        registerTab.setShowIndicator(true);
        loginTab.setShowIndicator(false);
    }

    @Override
    protected void restartActivity() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            onLoginTabClick();
        } else if (v.getId() == R.id.btn_regeister) {
            onRegisterTabClick();
        }
    }

    @Override
    public void onHandlerMessage(Message msg) {
    }

    /**
     * Returns the loading indicator built in initViews; null before onCreate runs.
     */
    public LoadingIndicator initPassport() {
        return loadingDialog;
    }

    /**
     * Returns the inherited error listener.
     */
    public AccountErrorListener unregisterUser() {
        return accountErrorListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (pagerAdapter != null) {
            // Forwards results to the pager adapter, so the page that started an activity can
            // receive its result.
            pagerAdapter.dispatchActivityResult(requestCode, resultCode, intent);
        }
    }
}
