/*
 * Holds the single signed-in passport account and runs phone, email and Facebook login,
 * registration, password reset, profile updates and logout through PassportApi, reporting outcomes
 * to registered AccountListeners. Each public operation first checks its input with Validator and
 * reports the first failed check at once, to listeners or to an ErrorCallback. Otherwise it sends
 * one PassportApi request with a callback object built around this manager. The state those steps
 * share is the current account (logged in when its BDUSS is non-empty), the mSaveLoginInfo flag
 * that decides whether saveAccount persists or deletes the stored copy, and the loginInProgress
 * flag that drops overlapping login and loginWithFacebook calls. Some notifications are posted to
 * the main thread while most run on the calling thread.
 */
package com.baidu.androidstore.passport;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.passport.facebook.FacebookLogin;
import com.baidu.androidstore.passport.facebook.FacebookUserProfile;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.passport.model.PhoneAuthInfo;
import com.baidu.androidstore.passport.service.AccountStorage;
import com.baidu.androidstore.passport.service.DefaultAccountStorage;
import com.baidu.androidstore.passport.service.ValidationException;
import com.baidu.androidstore.passport.service.Validator;
import com.baidu.androidstore.share.facebook.FacebookLoginActivity;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.LinkedList;
import java.util.List;

/**
 * 用户管理类,同时管理Facebook和百度帐号，实时改变返回给用户的状态
 */
public class AccountManager {

    /**
     * Passed to every PassportApi request in this class except the Facebook bind.
     */
    private static final String ID_KEY = "id";
    /**
     * Sent only with the SMS and email code requests in sendCode.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    // 登录时是否需要保存帐号名和密码
    private boolean mSaveLoginInfo = false;
    /**
     * Persists the account across launches; saveAccount, clearAccount and loadLocalAccount are its
     * only users here.
     */
    private AccountStorage mAccountStorage;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile AccountManager sInstance;
    /**
     * Bound to the main looper, so deliveries posted from handleAccountExpired run on the UI
     * thread whichever thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private PassportApi passportApi;
    /**
     * A plain LinkedList with no locking; most notify methods iterate it directly on the calling
     * thread, so a listener that adds or removes listeners during such a notification makes the
     * loop throw ConcurrentModificationException.
     */
    LinkedList<AccountListener> listeners;
    /**
     * Null after clearAccount; isLoggedIn needs it non-null with a non-empty BDUSS.
     */
    AccountInfo account;
    /**
     * Read by resetPasswordByPhone for the auth code; package-private, so code in the same package
     * can set it.
     */
    PhoneAuthInfo pendingVerification;
    /**
     * The phone number resetPasswordByPhone resets; left unset it makes that method report
     * PHONE_EMPTY.
     */
    String pendingAccount;
    /**
     * Makes login and loginWithFacebook ignore calls while a login is running. It is cleared by
     * onFacebookLoginResult and by the login callbacks.
     */
    boolean loginInProgress = false;

    /**
     * Creates its own PassportApi and DefaultAccountStorage but loads no stored account; in this
     * class only reloadAccount does that.
     */
    private AccountManager(Context context) {
        this.context = context;
        listeners = new LinkedList<AccountListener>();
        passportApi = new PassportApi();
        mAccountStorage = new DefaultAccountStorage();
    }

    public static AccountManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each constructing a manager.
        if (sInstance == null) {
            synchronized (AccountManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountManager(StoreApplication.getAppContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Binds the Facebook user id and access token to a passport account. Both outcomes end in
     * onFacebookLoginResult, which clears loginInProgress.
     */
    private void loginByFacebookToken(final FacebookLogin facebookLogin, final FacebookUserProfile userProfile) {
        passportApi.bindFacebookAccount(context, userProfile.getId(), facebookLogin.getFacebook().getAccessToken(), new FacebookBindResultCallback(this, userProfile));
    }

    /**
     * A failure goes straight to onFacebookLoginResult with ACCESS_TOKEN_ERROR, which also frees
     * loginInProgress; success fetches the profile with a listener holding this manager and the
     * same FacebookLogin, the inputs loginByFacebookToken needs.
     */
    private void handleFacebookLoginResult(FacebookLogin facebookLogin, boolean success, String accessToken) {
        if (!success) {
            onFacebookLoginResult(ErrorCode.ACCESS_TOKEN_ERROR, null);
        } else {
            facebookLogin.requestUserProfile(new FacebookProfileListener(this, facebookLogin));
        }
    }

    /**
     * The callback keeps the type so the final result can be reported under the right login type.
     */
    private void sendRegisterCode(final PhoneAuthInfo info, String password, final LoginType type) {
        ResultCallback<AccountInfo> callback = new RegisterStep2Callback(this, type);

        // Any type other than Phone takes the email branch; registerStep1 has already rejected
        // Other before step one starts. The password fills two argument slots and the phone number
        // or email also appears twice.
        if (type == LoginType.Phone) {
            passportApi.completePhoneRegister(context, info.getPhoneNumber(), ID_KEY, info.getAuthCode(), password, password, String.valueOf(0), "2014-01-01", info.getPhoneNumber(), null, callback);
        } else {
            passportApi.completeEmailRegister(context, info.getEmail(), ID_KEY, info.getAuthCode(), password, password, String.valueOf(0), "2014-01-01", info.getEmail(), null, callback);
        }
    }

    /**
     * Only BDUSS_TO_UID_FAILED and BDUSS_EMPTY count as a lost session; they fire
     * onAccountExpired(false) without clearing the account, and any other code is ignored.
     */
    private void handleBdussError(ErrorCode code) {
        if (code == ErrorCode.BDUSS_TO_UID_FAILED
                || code == ErrorCode.BDUSS_EMPTY) {
            Logger.debug("AccountManager", "handleBdussError:"+code);
            handleAccountExpired(false);
        }
    }

    private void warnIfLeakedListeners(List<?> list) {
        // Called before the add, so with a limit of 20 the warning first shows when the 22nd
        // listener is added, because the list then already holds 21.
        final int LEAK_THREASHOLD = 20;
        if (list != null && list.size() > LEAK_THREASHOLD) {
            Log.w("AccountManager", "There may be some leaked listener, attention please!");
            for (Object obj : list) {
                Log.w("AccountManager", "listener=" + obj);
            }
        }
    }

    /**
     * 通知所有监听者错误码，成功时同时记录统计
     *
     * @param code 错误码
     */
    private void notifyListeners(ErrorCode code) {
        // A success code also records one statistics event; every listener still gets onError even
        // for success, which makes onError the result channel for updatePassword.
        if (code.isSuccess()) {
            ActionDataManager.putInt(context, 82331329);
        }
        for (AccountListener l : listeners) {
            l.onError(code);
        }
    }

    /**
     * 通知所有监听者，登录成功
     *
     * @param code 错误码
     * @param info 帐号信息
     */
    void notifyListenersLogin(ErrorCode code, AccountInfo info) {
        // Runs synchronously on the caller's thread; nothing is posted.
        for (AccountListener l : listeners) {
            l.onLoginSuccess(code, info);
        }
    }

    /**
     * 通知所有监听者，通知登录成功
     *
     * @param code 错误码
     * @param info 帐号信息
     * @param type 登录类型，手机、邮箱或者其他(facebook等第三方渠道)
     */
    private void notifyListenersLoginWithType(ErrorCode code, AccountInfo info, LoginType type) {
        for (AccountListener l : listeners) {
            l.onLoginSuccessWithType(code, info, type);
        }
    }

    private void registerStep1(String account, final String pass, String vcode, final LoginType type) {
        Logger.debug("AccountManager", "regiStep1:" + account + " vcode:" + vcode);
        try {
            // Checks run in this order and the first failure wins. For example, pass "abc 1234"
            // has 8 characters and passes the length check, but the space is outside the allowed
            // set, so the result is PASSWORD_ILLEGAL_CHAR.
            Validator.checkNotOther(type, ErrorCode.PHONE_OR_EMAIL_INVALID);
            Validator.checkNotEmpty(account, (type == LoginType.Phone ? ErrorCode.PHONE_EMPTY : ErrorCode.EMAIL_EMPTY));
            Validator.checkNotEmpty(pass, ErrorCode.PASSWORD_EMPTY);
            Validator.checkLength(pass, 6, 14, ErrorCode.PASSWORD_LENGTH_INVALID);
            Validator.checkMatches(pass, "^[0-9A-Za-z_`!~@#$%^*+=,.?;'\":)(}{\\/\\|]*$", ErrorCode.PASSWORD_ILLEGAL_CHAR);
            Validator.checkNotEmpty(vcode, ErrorCode.VCODE_EMPTY);
        } catch (ValidationException e) {
            Logger.error("AccountManager", "validateExp register:" + e.error);
            // Registration failures arrive through onLoginWithType, whereas login validation
            // failures use onLoginSuccessWithType.
            notifyListenersLoginDone(e.error, null, type);
            return;
        }

        // The callback keeps the password and type, the inputs sendRegisterCode takes for step
        // two.
        ResultCallback<PhoneAuthInfo> registerCallback = new RegisterStep1Callback(this, pass, type);

        if (type == LoginType.Phone) {
            passportApi.registerWithPhone(context, account, ID_KEY, vcode, registerCallback);
        } else {
            passportApi.registerWithEmail(context, account, ID_KEY, vcode, registerCallback);
        }
    }

    /**
     * 发送通知，告诉所有监听者，用户的帐号已经失效了
     *
     * @param needLogout 是否要登出
     */
    private void handleAccountExpired(boolean needLogout) {
        Logger.debug("AccountManager", "notifyAccountExpired");
        // On the main thread, delivery is posted so listeners run after the current call returns.
        // From any other thread, delivery is also posted so listeners run on the main thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AccountListener l : listeners) {
                        l.onAccountExpired(needLogout);
                    }
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AccountListener l : listeners) {
                        l.onAccountExpired(needLogout);
                    }
                }
            });
        }
    }

    /**
     * 加载本地缓存的帐号信息
     *
     */
    private void loadLocalAccount() {
        // load may return null; isLoggedIn then reports false and nothing else happens.
        account = mAccountStorage.load(context);
        Logger.debug("AccountManager", "loadLocalAccountInfo:" + account);
        if (isLoggedIn()) {
            // A stored account exists only if saving was chosen, so the flag is restored to keep
            // later saveAccount calls persisting.
            mSaveLoginInfo = true;
            // Accounts that are not Facebook-bound are refreshed from the server; Facebook-bound
            // ones keep the stored data.
            if (!isSavedLogin()) {
                updateAccountInfo();
            }
        }
    }

    /**
     * 通知所有监听都，account已经被reset，用户可以刷新界面了
     *
     */
    void notifyAccountReset() {
        // Runs on the caller's thread, unlike the posted onAccountExpired and onFacebookLogin.
        for (AccountListener l : listeners) {
            l.onAccountReset();
        }
    }

    public void loginWithFacebook(Activity context, boolean saveLoginInfo) {
        // A call while a login is running is dropped with no callback at all.
        if (loginInProgress) {
            return;
        }
        // Set before the activity starts, because saveAccount in onFacebookLoginResult reads it
        // when the result comes back.
        mSaveLoginInfo = saveLoginInfo;
        loginInProgress = true;

        Logger.debug("AccountManager", "facebookLogin:"+context+" saveLoginInfo:"+saveLoginInfo);
        final FacebookLogin facebookLogin = new FacebookLogin();
        FacebookLoginActivity.start(context, false, saveLoginInfo, facebookLogin, new FacebookLoginResultListener(this, facebookLogin));
    }

    /**
     * 注册AccountListener，用户可以根据需要从AccountListener的不同方法中返回最终结果
     *
     * @param l 监听器
     */
    public void addListener(AccountListener l) {
        // Duplicates are not filtered: adding one listener twice delivers every event twice, and
        // each removeListener call removes only one occurrence.
        warnIfLeakedListeners(listeners);
        listeners.add(l);
    }

    /**
     * 存储最终的帐号信息，包括登录成功和信息更新成功之后
     *
     * @param info 帐号信息
     */
    public void saveAccount(AccountInfo info) {
        // With mSaveLoginInfo false, any stored copy is deleted and the account lives only in
        // memory.
        Logger.debug("AccountManager", "checkAndSaveAccountInfo:" + info + " mSave:" + mSaveLoginInfo);
        account = info;
        if (mSaveLoginInfo) {
            mAccountStorage.save(context, info);
        } else {
            mAccountStorage.delete(context);
        }
    }

    /**
     * facebook登录结果处理
     *
     * @param code 错误码，看是否登录成功
     * @param account 帐号信息
     */
    public void onFacebookLoginResult(ErrorCode code, AccountInfo account) {
        Logger.debug("AccountManager", "notifyFacebookLogin:" + code + " account:" + account);
        // Cleared first, on failure as well, so another login can start.
        loginInProgress = false;
        if (code.isSuccess()) {
            saveAccount(account);
        }
        // Listeners receive onFacebookLogin on the main thread, after a successful account has
        // already been saved.
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (AccountListener l : listeners) {
                    l.onFacebookLogin(code, account);
                }
            }
        });

    }

    /**
     * Synchronous on the calling thread; the static finishLogin forwards here.
     */
    public void notifyListenersLoginDone(ErrorCode code, AccountInfo info, LoginType type) {
        for (AccountListener l : listeners) {
            l.onLoginWithType(code, info, type);
        }
    }

    /**
     * 通知所有监听者，显示错误信息
     * @param errorCode 错误信息码， 若是成功可以传ErrorCode.SUCCESS
     * @param message 要显示的信息
     */
    public void notifyListenersMessage(ErrorCode errorCode, String message) {
        for (AccountListener l : listeners) {
            l.onMessage(errorCode, message);
        }
    }

    public void resetPasswordByPhone(String newPassword, final ErrorCallback errorCallback) {
        // The phone comes from pendingAccount, not from a parameter, so the earlier step must have
        // set it.
        String phone = pendingAccount;
        try {
            Validator.checkNotEmpty(phone, ErrorCode.PHONE_EMPTY);
            // There is no separate empty check; the length bounds of 6 and 14 reject an empty
            // password.
            Validator.checkLength(newPassword, 6, 14, ErrorCode.PASSWORD_LENGTH_INVALID);
            Validator.checkMatches(newPassword, "^[0-9A-Za-z_`!~@#$%^*+=,.?;'\":)(}{\\/\\|]*$", ErrorCode.PASSWORD_ILLEGAL_CHAR);
        } catch (ValidationException e) {
            Logger.error("AccountManager", "validateExp phoneFindPwd:" + e.error);
            if (null != errorCallback) {
                errorCallback.onFailure(e.error);
            }
            return;
        }
        String authCode = null;
        try {
            // Without a successful step one no auth info is kept, so this reports VCODE_EMPTY.
            Validator.checkNotNull(pendingVerification, ErrorCode.VCODE_EMPTY);

            authCode = pendingVerification.getAuthCode();
            Validator.checkNotEmpty(authCode, ErrorCode.VCODE_EMPTY);
        } catch (ValidationException e) {
            Logger.error("AccountManager", "phoneFindPwdStep2 validte exp:" + e.error);
            if (null != errorCallback) {
                errorCallback.onFailure(e.error);
            }
            return;
        }
        Logger.debug("AccountManager", "phoneFindPwdStep2 p:" + phone);

        // The new password fills both slots; the outcome reaches errorCallback through the
        // callback object.
        passportApi.completePhoneFindPwd(context, ID_KEY, phone, authCode, newPassword, newPassword, new PhonePasswordResetCallback(this, errorCallback));
    }

    public void sendCode(String account, final ErrorCallback errorCallback, final LoginType type) {
        Logger.debug("AccountManager", "sendCode:" + account);
        try {
            // Only the type is checked; an empty account is still sent to the server.
            Validator.checkNotOther(type, ErrorCode.PHONE_OR_EMAIL_INVALID);
        } catch (ValidationException e) {
            Logger.error("AccountManager", "sendCode ValidateExp:" + e.getMessage());
            if (null != errorCallback) {
                // Reports the fixed PHONE_OR_EMAIL_INVALID rather than e.error.
                errorCallback.onFailure(ErrorCode.PHONE_OR_EMAIL_INVALID);
            }
            return;
        }

        ResultCallback<PassportInfo> sendCallback = new SendCodeResultCallback(this, errorCallback);

        if (type == LoginType.Phone) {
            passportApi.sendSmsCodeDefault(context, account, ID_KEY, APP_ID, sendCallback);
        } else {
            passportApi.sendEmailCode(context, account, ID_KEY, APP_ID, sendCallback);
        }

    }

    public void requestPhoneResetCode(final String phone, String vcode, final ErrorCallback errorCallback) {
        try {
            Validator.checkNotEmpty(phone, ErrorCode.PHONE_EMPTY);
            Validator.checkNotEmpty(vcode, ErrorCode.VCODE_EMPTY);
        } catch (ValidationException e) {
            Logger.error("AccountManager", "validateExp phoneFindPwd:" + e.error);
            if (null != errorCallback) {
                errorCallback.onFailure(e.error);
            }
            return;
        }

        Logger.debug("AccountManager", "phoneFindPwdStep1:" + phone + " v:" + vcode);
        // The callback is given the phone number so it is still available when the code response
        // arrives.
        passportApi.findPasswordByPhone(context, ID_KEY, phone, vcode, new PhoneResetCodeCallback(this, phone, errorCallback));
    }

    /**
     * 注册的第一步
     *
     * @param account 注册账号
     * @param pass    密码
     * @param vcode   注册的验证码
     */
    public void register(String account, String pass, String vcode, LoginType type) {
        // Only step one runs here; step two starts from the step-one callback.
        registerStep1(account, pass, vcode, type);
    }

    public void resetPasswordByEmail(String email, String pass, String vcode, final ErrorCallback errorCallback) {
        try {
            Validator.checkNotEmpty(email, ErrorCode.EMAIL_EMPTY);
            Validator.checkNotEmpty(pass, ErrorCode.PASSWORD_EMPTY);
            Validator.checkLength(pass, 6, 14, ErrorCode.PASSWORD_LENGTH_INVALID);
            Validator.checkMatches(pass, "^[0-9A-Za-z_`!~@#$%^*+=,.?;'\":)(}{\\/\\|]*$", ErrorCode.PASSWORD_ILLEGAL_CHAR);
            Validator.checkNotEmpty(vcode, ErrorCode.VCODE_EMPTY);
        } catch (ValidationException e) {
            Logger.error("AccountManager", "validateExp emailFindPwd:" + e.error);
            if (null != errorCallback) {
                errorCallback.onFailure(e.error);
            }
            return;
        }

        // Unlike the phone flow, the email reset sends the code and the new password in one
        // request.
        passportApi.resetPasswordByEmail(context, ID_KEY, email, vcode, pass, new EmailPasswordResetCallback(this, errorCallback));

    }

    public void login(String account, String pass, boolean saveLoginInfo, final LoginType type) {
        Logger.debug("AccountManager", "login:" + account);
        try {
            // Validation runs before the loginInProgress check, so bad input is reported even
            // while another login runs, with a null account through onLoginSuccessWithType.
            Validator.checkNotOther(type, ErrorCode.PHONE_OR_EMAIL_INVALID);
            Validator.checkNotEmpty(account, (type == LoginType.Phone ? ErrorCode.PHONE_EMPTY : ErrorCode.EMAIL_EMPTY));
            Validator.checkNotEmpty(pass, ErrorCode.PASSWORD_EMPTY);
            Validator.checkLength(pass, 6, 14, ErrorCode.PASSWORD_LENGTH_INVALID);
            Validator.checkMatches(pass, "^[0-9A-Za-z_`!~@#$%^*+=,.?;'\":)(}{\\/\\|]*$", ErrorCode.PASSWORD_ILLEGAL_CHAR);
        } catch (ValidationException e) {
            Logger.error("AccountManager", "login ValidateExp:" + e.getMessage());
            notifyListenersLoginWithType(e.error, null, type);
            return;
        }

        // A valid call during a running login is ignored silently.
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        // Set only after the guard, so an ignored call cannot change the save choice of the login
        // already running.
        mSaveLoginInfo = saveLoginInfo;
        ResultCallback<AccountInfo> callback = new LoginResultCallback(this, type);
        if (type == LoginType.Phone) {
            passportApi.loginWithPhone(context, account, pass, ID_KEY, callback);
        } else {
            passportApi.loginWithEmail(context, account, pass, ID_KEY, callback);
        }
    }

    public void setAccountExpired(boolean needLogout) {
        Logger.debug("AccountManager", "setAccountExpired");
        // Clearing first means that when the posted onAccountExpired runs, isLoggedIn already
        // returns false.
        clearAccount();
        handleAccountExpired(needLogout);
    }

    /**
     * 更新头像
     *
     * @param portraitPath 头像的路径
     * @return 成功提交了请求返回true，否则false
     */
    public boolean updateAvatar(String portraitPath) {
        Logger.debug("AccountManager", "updateAvatar file:" + portraitPath);
        // A return of true only means the request was submitted. The result arrives through
        // onMessage.
        if (!isLoggedIn()) {
            Logger.error("AccountManager", "not logined");
            return false;
        }
        // Uses the BDUSS of the current account, which the isLoggedIn check above guarantees is
        // non-empty.
        passportApi.updatePortraitByBduss(context, ID_KEY, account.getBduss(), portraitPath, new AvatarUpdateCallback(this));
        return true;
    }

    /**
     * 更新密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @return 成功提交了请求返回true，否则false
     */
    public boolean updatePassword(String oldPassword, String newPassword) {
        Logger.debug("AccountManager", "updatePass");
        try {
            // Validation precedes the login check: bad passwords are reported to listeners and
            // return false even when logged out, while a valid call when logged out returns false
            // with no notification.
            Validator.checkLength(oldPassword, 6, 14, ErrorCode.PASSWORD_LENGTH_INVALID);
            Validator.checkMatches(oldPassword, "^[0-9A-Za-z_`!~@#$%^*+=,.?;'\":)(}{\\/\\|]*$", ErrorCode.PASSWORD_ILLEGAL_CHAR);
            Validator.checkLength(newPassword, 6, 14, ErrorCode.PASSWORD_LENGTH_INVALID);
            Validator.checkMatches(newPassword, "^[0-9A-Za-z_`!~@#$%^*+=,.?;'\":)(}{\\/\\|]*$", ErrorCode.PASSWORD_ILLEGAL_CHAR);
        } catch (ValidationException e) {
            Logger.error("AccountManager", "updatePass ValidateExp:" + e.getMessage());
            notifyListeners(e.error);
            return false;
        }
        if (!isLoggedIn()) {
            return false;
        }

        // The new password is sent twice. Listeners hear the result through onError.
        passportApi.updatePasswordByBduss(context, ID_KEY, account.getBduss(), oldPassword, newPassword, newPassword, new PasswordUpdateCallback(this));
        return true;
    }

    public void reloadAccount(){
        // Loads the stored account and possibly starts a server refresh; init afterwards does
        // nothing.
        loadLocalAccount();
        init();
    }

    public void removeListener(AccountListener l) {
        // Removes the first matching occurrence only; an unknown listener is ignored.
        listeners.remove(l);
    }

    public boolean bindEmail(String email, String vcode, final ErrorCallback errorCallback) {
        Logger.debug("AccountManager", "bindEmail:" + email + " vcode:" + vcode);
        if (!isLoggedIn()) {
            return false;
        }

        // Neither the email nor the code is checked locally; true only means the request was sent.
        passportApi.bindEmail(context, account.getBduss(), email, ID_KEY, vcode, new BindEmailCallback(this, errorCallback));
        return true;
    }

    public void init() {
    }

    /**
     * These package-level static forwarders let same-package callback classes reach the manager's
     * private steps.
     */
    static void finishLogin(AccountManager am, ErrorCode code, AccountInfo info, LoginType type) {
        am.notifyListenersLoginDone(code, info, type);
    }

    static void handleBdussError(AccountManager am, ErrorCode code) {
        am.handleBdussError(code);
    }

    static void sendRegisterCode(AccountManager am, PhoneAuthInfo info, String password, LoginType type) {
        am.sendRegisterCode(info, password, type);
    }

    static void notifyListeners(AccountManager am, ErrorCode code) {
        am.notifyListeners(code);
    }

    static void handleFacebookLoginResult(AccountManager am, FacebookLogin facebookLogin, boolean success, String accessToken) {
        am.handleFacebookLoginResult(facebookLogin, success, accessToken);
    }

    static void loginByFacebookToken(AccountManager am, FacebookLogin facebookLogin, FacebookUserProfile userProfile) {
        am.loginByFacebookToken(facebookLogin, userProfile);
    }

    public AccountInfo getAccount() {
        return account;
    }

    public boolean isLoggedIn() {
        // For example, an account whose BDUSS is "" is treated as logged out.
        return account != null && !TextUtils.isEmpty(account.getBduss());
    }

    public boolean isSavedLogin() {
        // True only for a logged-in, Facebook-bound account; logout then also ends the Facebook
        // session, and loadLocalAccount skips the server refresh.
        return isLoggedIn() && account.isFacebookBound();
    }


    /**
     * 从服务器上更新帐号信息，依赖于当前的Account，即login信息
     *
     * @return 成功，返回true，否则为false
     */
    public boolean updateAccountInfo() {
        Logger.debug("AccountManager", "updateAccountInfo");
        // Without a BDUSS there is nothing to query, so no request is made.
        if (!isLoggedIn()) {
            Logger.error("AccountManager", "not login yet");
            return false;
        }

        // The result replaces the current account.
        passportApi.getAllAccountInfo(context, account.getBduss(), ID_KEY, new AccountInfoUpdateCallback(this));
        return true;
    }

    /**
     * 删除本地记录的帐号信息，包括存储的帐号信息等
     */
    public void clearAccount() {
        Logger.debug("AccountManager", "deleteAccountInfo");
        // No listener is told; setAccountExpired and logout send their own notifications.
        account = null;
        mAccountStorage.delete(context);
    }

    /**
     * 登出，并删除本地记录的帐号信息
     *
     * @return 已登录并提交了请求返回true，否则false
     */
    public boolean logout() {
        Logger.debug("AccountManager", "logout");
        // Returns false with no request and no notification when there is no session.
        if (!isLoggedIn()) {
            Logger.error("AccountManager", "not logined");
            return false;
        }
        if (isSavedLogin()) {
            // Facebook login, so need to logout from Facebook
            FacebookLogin facebookLogin = new FacebookLogin();
            // Restores the stored Facebook session so the logout call has one to end.
            facebookLogin.restoreSession(context);
            facebookLogin.logout(context, null);
        }
        // Local state is cleared right away; listeners hear onAccountReset when the server answers.
        passportApi.logout(context, ID_KEY, account.getBduss(), new LogoutResultCallback(this));
        // Must stay after the logout request, which reads account.getBduss(); clearAccount sets
        // account to null.
        clearAccount();
        return true;
    }

}
