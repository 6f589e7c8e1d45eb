/*
 * Hosts one passport page, login or register, picked by an int code kept in the fragment
 * arguments. newInstance stores the code under "pageFlage", and onCreate reads it back into
 * pageNum. onCreateView maps the code through StartPage.fromCode to choose the layout to inflate.
 * initUI then builds the matching ForgetPwdView control, binds it to that view, gives it the host
 * UserLoginActivity's main handler, error listener and loading indicator, and makes it visible.
 * onStart and onLoginPageShown forward start and stop calls to every page control built so far.
 */
package com.baidu.androidstore.passport.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.Logger;

/**
 * The fragment is showing login and register pages
 */
public class LoginPageFragment extends Fragment {

    /**
     * The TAG of class
     */
    private static final String TAG = LoginPageFragment.class.getSimpleName();

    /**
     * The flag of the fragment
     */
    private int pageNum;

    /**
     * The activity using this fragment
     */
    private UserLoginActivity activity;

    /**
     * The root view of the fragment
     */
    private View rootView;

    /**
     * current login page
     */
    private ForgetPwdView currentPage;

    /**
     * Login Page
     */
    private ForgetPwdView loginPage;

    /**
     * Register page
     */
    private ForgetPwdView registerPage;

    /**
     * Init UI
     * 
     * @param view the root view of the login or register page
     */
    private void initUI(View view) {
        Logger.debug(TAG, "initUI pageNum = " + pageNum);
        // The same code chose the layout in onCreateView, so the control built here matches the
        // view it is given.
        StartPage pageType = StartPage.fromCode(pageNum);
        switch (pageType) {
        case START_LOGIN_PAGE:
            Logger.debug(TAG, "initUI pageNum = START_LOGIN_PAGE");
            // A control is built once per fragment instance and kept. When the view is recreated,
            // the same control is bound again to the new view through init below.
            if (loginPage == null) {
                loginPage = new UserLoginPageControl();
            }
            currentPage = loginPage;
            break;
        case START_REGISTER_PAGE:
            Logger.debug(TAG, "initUI pageNum = START_REGISTER_PAGE");
            if (registerPage == null) {
                registerPage = new UserRegisterPageControl();
            }
            currentPage = registerPage;
            break;
        default:
            Logger.debug(TAG, "initUI error loginPage Type");
            break;
        }
        // init must come first: it stores the views and activity, and onVisibilityChanged reads
        // them. If the code matched no case on the first view, currentPage stays null and nothing
        // is wired.
        if (null != currentPage) {
            currentPage.init(activity, view, activity.getMainHandler());
            currentPage.setErrorCallback(activity.unregisterUser());
            currentPage.setLoadingController(activity.initPassport());
            currentPage.onVisibilityChanged(true);
        }
    }

    /**
     * Get the new instance of this fragment class
     * 
     * @param num the flag of this instance (which page to start with)
     * @return the new instance of this fragment class
     */
    public static LoginPageFragment newInstance(int num) {
        LoginPageFragment fragment = new LoginPageFragment();
        Logger.debug(TAG, "newInstance num = " + num);
        // The key must match the one onCreate reads, or pageNum falls back to 0.
        Bundle args = new Bundle();
        args.putInt("pageFlage", num);
        fragment.setArguments(args);
        return fragment;
    }

    public void onLoginPageShown() {
        // In both controls onStop moves focus back to the field the user last tapped.
        if (null != loginPage) {
            loginPage.onStop();
        }
        if (null != registerPage) {
            registerPage.onStop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // The chosen layout must hold the view ids that the matching control looks up in init.
        StartPage pageType = StartPage.fromCode(pageNum);
        switch (pageType) {
        case START_LOGIN_PAGE:
            Logger.debug(TAG, "initUI pageNum = START_LOGIN_PAGE");
            rootView = inflater.inflate(R.layout.user_login_layout, container, false);

            break;
        case START_REGISTER_PAGE:
            Logger.debug(TAG, "initUI pageNum = START_REGISTER_PAGE");
            rootView = inflater.inflate(R.layout.user_regeister_layout, container, false);
            break;
        default:
            Logger.debug(TAG, "initUI error loginPage Type");
            break;
        }

        initUI(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(TAG, "onAttach");
        // The host must be a UserLoginActivity or this cast throws ClassCastException. It is
        // stored here, before onCreateView, because initUI reads the activity's handler, listener
        // and indicator.
        this.activity = (UserLoginActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // With no arguments the code is 0.
        pageNum = arg != null ? arg.getInt("pageFlage") : 0;
        Logger.debug(TAG, "onCreate num = " + pageNum);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards the start to each page control built so far. A page never shown since the
        // fragment was created is still null and is skipped.
        if (null != loginPage) {
            loginPage.onStart();
        }
        if (null != registerPage) {
            registerPage.onStart();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
